package nl.teltevex.topogps.route.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.FolderDatabaseRemoveResult;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.edit.FilterEditActivity;
import nl.teltevex.topogps.folder.filter.edit.RouteFilterEditActivity;
import nl.teltevex.topogps.folder.filter.impl.RouteFilter;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListActivityLayoutParameters;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListController;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListItem;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListItems;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.details.RouteDetailsActivity;
import nl.teltevex.topogps.route.details.RouteFolderDetailsActivity;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The user's routes as a folder list: browse folders, or (filter on) all routes matching the
 * route filter; tap loads a route on the main map or takes it off; info opens its details.
 */
public class RouteListController extends FilterListController<RouteFilter> {
    static final int FILTER_EDIT_REQUEST_ID = 4711;

    private RouteFilterParameters filterParameters;
    private int folderLID = FolderDatabase.ROOT_FOLDER_LID;

    public RouteListController(Parameters parameters, FilterListActivityLayoutParameters layoutParameters, Bundle savedInstanceState, RouteFilterParameters filterParameters) {
        super(parameters, layoutParameters, savedInstanceState);
        this.filterParameters = filterParameters != null ? filterParameters : new RouteFilterParameters();
        if (savedInstanceState != null) {
            folderLID = savedInstanceState.getInt("routeListFolderLID", FolderDatabase.ROOT_FOLDER_LID);
        }
        setSortType(this.filterParameters.sortType, false);
    }

    /** Menu presses of the hosting activity (didTapMenuItem is protected). */
    void didTapMenuItemFromActivity(android.view.MenuItem item) {
        didTapMenuItem(item);
    }

    public RouteFilterParameters getFilterParameters() {
        filterParameters.sortType = getSortType();
        return filterParameters;
    }

    @Override
    public RouteFilter getCurrentFilter() {
        RouteFilterParameters parameters = new RouteFilterParameters();
        parameters.sortType = getSortType();
        boolean filtering = getFilterState() == FilterState.ENABLED;
        if (filtering) {
            parameters.locationFilterProperties = filterParameters.locationFilterProperties;
            parameters.routeType = filterParameters.routeType;
            parameters.minimumLengthInKm = filterParameters.minimumLengthInKm;
            parameters.maximumLengthInKm = filterParameters.maximumLengthInKm;
        }
        RouteFilter filter = new RouteFilter(parameters);
        filter.query = getSearchQuery();
        filter.currentPositionWGS = getCurrentPositionWGS();
        filter.mapWGSBounds = getMapWGSBounds();
        if (!filtering) {
            filter.folderLID = folderLID;
        }
        return filter;
    }

    @Override
    public FilterListItems getItemsThreaded(RouteFilter filter) throws Exception {
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            FList<String> clauses = filter.generateSQLWhereClauses();
            FList<String> arguments = new FList<>(filter.generateSQLSelectionArguments());
            if (filter.isTraversingFolderTree() && filter.folderLID != FolderDatabase.ROOT_FOLDER_LID) {
                Route folder = cache.fetchItemWithLID(filter.folderLID);
                if (folder == null) {
                    return new FilterListItems(new FList<>(), null);
                }
                clauses.add(0, "puniqueid = ?");
                arguments.add(0, folder.getUniqueID());
            } else if (!filter.isTraversingFolderTree()) {
                clauses.add("isfolder = 0");
            }
            String selection = clauses.isEmpty() ? null : String.join(" AND ", clauses);
            FList<FilterListItem> items = new FList<>();
            for (Route route : cache.fetchItemsWhere(selection, arguments.isEmpty() ? null : arguments.toArray(new String[0]), filter.generateSQLOrderClause())) {
                FilterListItem item = new FilterListItem(route.getTitle(), MapElementType.ROUTE);
                item.LID = route.getLID();
                item.isFolder = route.isFolder();
                item.subTitle = route.isFolder() ? null : getSystemOfMeasurementFormatter().formatLength(route.getLength()).getDescription()
                        + (route.getCreationDate() != null ? ", " + formatDate(route.getCreationDate()) : "");
                items.add(item);
            }
            return new FilterListItems(items, filter.isTraversingFolderTree() ? cache.fetchFolderTreePath(filter.folderLID) : null);
        }
    }

    @Override
    public void openFolder(MapItem mapItem) {
        folderLID = mapItem.getLID();
        refreshItems();
    }

    @Override
    public void setRootFolder() {
        folderLID = FolderDatabase.ROOT_FOLDER_LID;
    }

    public boolean isInRootFolder() {
        return folderLID == FolderDatabase.ROOT_FOLDER_LID;
    }

    /** One folder up; false at the top. */
    public boolean openParentFolder() {
        if (isInRootFolder()) {
            return false;
        }
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            FList<nl.teltevex.topogps.database.newfolder.Folder> path = cache.fetchFolderTreePath(folderLID);
            folderLID = path.size() >= 2 ? path.get(path.size() - 2).LID : FolderDatabase.ROOT_FOLDER_LID;
        }
        refreshItems();
        return true;
    }

    @Override
    public String getRootFolderTitle() {
        return getResources().getString(R.string.routes_title);
    }

    @Override
    public void didTapInfoButton(MapItem mapItem) {
        Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        Route route;
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            route = cache.fetchItemWithLID(mapItem.getLID());
        }
        if (route != null && route.isFolder()) {
            Intent intent = new Intent(activity, RouteFolderDetailsActivity.class);
            intent.putExtra(RouteFolderDetailsActivity.FOLDER_LID, mapItem.getLID());
            activity.startActivity(intent);
        } else {
            RouteDetailsActivity.start(activity, mapItem.getLID(), getLIDsOfVisibleItems());
        }
    }

    @Override
    public void pushFilterEditActivity() {
        Activity activity = getParentActivity();
        if (activity != null) {
            RouteFilterEditActivity.startFromActivity(activity, FILTER_EDIT_REQUEST_ID, filterParameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_EDIT_REQUEST_ID && resultCode == Activity.RESULT_OK && data != null) {
            RouteFilterParameters result = data.getParcelableExtra(FilterEditActivity.INTENT_KEY_RESULT);
            if (result != null) {
                result.sortType = getSortType();
                filterParameters = result;
                refreshItems();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("routeListFolderLID", folderLID);
    }

    @Override
    public void onMenuCreated(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.folder_item_list, menu);
    }

    @Override
    public void onActionModeMenuCreated(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.folder_item_list_action, menu);
    }

    /** The top folder: exporting it exports every route. */
    @Override
    public Object getRootItemForExportingAllItems(String archiveTitle) {
        Route root = new Route();
        root.setFolder(true);
        root.setLID(FolderDatabase.ROOT_FOLDER_LID);
        root.setTitle(archiveTitle);
        return root;
    }

    @Override
    public FolderDatabaseRemoveResult removeItemsThreaded(FList<Integer> lids, boolean forceDeletion) throws Exception {
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            return cache.removeItemsWithLIDs(lids, forceDeletion);
        }
    }

    @Override
    public void didRemoveItems(FList<Integer> removedLIDs) {
        for (Route route : new FList<>(getMapViewManager().getRouteManager().getRoutes())) {
            if (route.getIdentifier() != null && route.getIdentifier().kind == RouteKind.NORMAL && removedLIDs.contains(route.getLID())) {
                getMapViewManager().getRouteManager().removeRoute(route.getIdentifier());
            }
        }
    }

    @Override
    public Class<?> getSelectFolderClass() {
        return RouteFolderPickerActivity.class;
    }

    @Override
    public boolean isActivated(MapItem mapItem) {
        for (Route route : getMapViewManager().getRouteManager().getRoutes()) {
            if (route.getIdentifier() != null && route.getIdentifier().kind == RouteKind.NORMAL && route.getLID() == mapItem.getLID()) {
                return true;
            }
        }
        return false;
    }

    /** Folders load every route below them. */
    @Override
    public void activate(FList<MapItem> mapItems) {
        try (RouteCache cache = userData.createRouteCache()) {
            for (MapItem mapItem : mapItems) {
                Route route = cache.getMetadataCache().fetchItemWithLID(mapItem.getLID());
                if (route == null) {
                    continue;
                }
                FList<Integer> lids = new FList<>();
                if (route.isFolder()) {
                    lids.addAll(cache.getMetadataCache().getDescendantNonFolderLIDs(route.getLID()));
                } else {
                    lids.add(route.getLID());
                }
                for (int lid : lids) {
                    if (!isActivated(new MapItem(lid, MapElementType.ROUTE))) {
                        getMapViewManager().getRouteManager().addRoute(cache.loadItemWithLID(lid));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void deactivate(FList<MapItem> mapItems) {
        FList<Integer> lids = new FList<>();
        for (MapItem mapItem : mapItems) {
            lids.add(mapItem.getLID());
        }
        didRemoveItems(lids);
    }

    @Override
    public void deactivateAll() {
        getMapViewManager().getRouteManager().removeAllRoutes();
    }

    @Override
    public boolean createNewFolderWithName(String newFolderName) {
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            Route folder = new Route();
            folder.setFolder(true);
            folder.setTitle(newFolderName);
            if (folderLID != FolderDatabase.ROOT_FOLDER_LID) {
                Route parent = cache.fetchItemWithLID(folderLID);
                folder.setUniqueParentID(parent != null ? parent.getUniqueID() : null);
            }
            cache.saveItem(folder);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean moveItemsToFolder(FList<MapItem> items, int selectedFolderLID) {
        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            Route folder = selectedFolderLID == FolderDatabase.ROOT_FOLDER_LID ? null : cache.fetchItemWithLID(selectedFolderLID);
            for (MapItem mapItem : items) {
                Route route = cache.fetchItemWithLID(mapItem.getLID());
                if (route != null) {
                    route.setUniqueParentID(folder != null ? folder.getUniqueID() : null);
                    cache.saveItem(route);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public FilterSortType[] getAllowedSortTypes() {
        return new FilterSortType[]{FilterSortType.UNSORTED, FilterSortType.ALPHABETICALLY, FilterSortType.CREATION_DATE_DESCENDING,
                FilterSortType.CREATION_DATE_ASCENDING, FilterSortType.LENGTH_ASCENDING, FilterSortType.LENGTH_DESCENDING, FilterSortType.LOCATION_NEAREST};
    }
}
