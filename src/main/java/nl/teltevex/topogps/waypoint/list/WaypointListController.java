package nl.teltevex.topogps.waypoint.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.FolderDatabaseRemoveResult;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.edit.FilterEditActivity;
import nl.teltevex.topogps.folder.filter.edit.WaypointFilterEditActivity;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilter;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListActivityLayoutParameters;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListController;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListItem;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListItems;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;
import nl.teltevex.topogps.waypoint.details.WaypointFolderDetailsActivity;

/**
 * The user's waypoints as a folder list: browse folders, or (filter on) all waypoints matching the
 * waypoint filter; tap shows a waypoint on the main map or takes it off; info opens its details.
 */
public class WaypointListController extends FilterListController<WaypointFilter> {
    static final int FILTER_EDIT_REQUEST_ID = 4712;

    private WaypointFilterParameters filterParameters;
    private int folderLID = FolderDatabase.ROOT_FOLDER_LID;

    public WaypointListController(Parameters parameters, FilterListActivityLayoutParameters layoutParameters, Bundle savedInstanceState, WaypointFilterParameters filterParameters) {
        super(parameters, layoutParameters, savedInstanceState);
        this.filterParameters = filterParameters != null ? filterParameters : new WaypointFilterParameters();
        if (savedInstanceState != null) {
            folderLID = savedInstanceState.getInt("waypointListFolderLID", FolderDatabase.ROOT_FOLDER_LID);
        }
        setSortType(this.filterParameters.sortType, false);
    }

    /** Menu presses of the hosting activity (didTapMenuItem is protected). */
    void didTapMenuItemFromActivity(android.view.MenuItem item) {
        didTapMenuItem(item);
    }

    public WaypointFilterParameters getFilterParameters() {
        filterParameters.sortType = getSortType();
        return filterParameters;
    }

    @Override
    public WaypointFilter getCurrentFilter() {
        WaypointFilterParameters parameters = new WaypointFilterParameters();
        parameters.sortType = getSortType();
        boolean filtering = getFilterState() == FilterState.ENABLED;
        if (filtering) {
            parameters.locationFilterProperties = filterParameters.locationFilterProperties;
            parameters.filterStyle = filterParameters.filterStyle;
            parameters.styleID = filterParameters.styleID;
        }
        WaypointFilter filter = new WaypointFilter(parameters);
        filter.query = getSearchQuery();
        filter.currentPositionWGS = getCurrentPositionWGS();
        filter.mapWGSBounds = getMapWGSBounds();
        if (!filtering) {
            filter.folderLID = folderLID;
        }
        return filter;
    }

    @Override
    public FilterListItems getItemsThreaded(WaypointFilter filter) throws Exception {
        try (WaypointCache cache = userData.createWaypointCache()) {
            FList<String> clauses = filter.generateSQLWhereClauses();
            FList<String> arguments = new FList<>(filter.generateSQLSelectionArguments());
            if (filter.isTraversingFolderTree() && filter.folderLID != FolderDatabase.ROOT_FOLDER_LID) {
                Waypoint folder = cache.fetchItemWithLID(filter.folderLID);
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
            for (Waypoint waypoint : cache.fetchItemsWhere(selection, arguments.isEmpty() ? null : arguments.toArray(new String[0]), filter.generateSQLOrderClause())) {
                FilterListItem item = new FilterListItem(waypoint.getTitle(), MapElementType.NORMAL_WAYPOINT);
                item.LID = waypoint.getLID();
                item.isFolder = waypoint.isFolder();
                item.subTitle = waypoint.isFolder() ? null : formatDate(waypoint.getCreationDate());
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

    /** One folder up; false at the top. */
    public boolean openParentFolder() {
        if (folderLID == FolderDatabase.ROOT_FOLDER_LID) {
            return false;
        }
        try (WaypointCache cache = userData.createWaypointCache()) {
            FList<nl.teltevex.topogps.database.newfolder.Folder> path = cache.fetchFolderTreePath(folderLID);
            folderLID = path.size() >= 2 ? path.get(path.size() - 2).LID : FolderDatabase.ROOT_FOLDER_LID;
        }
        refreshItems();
        return true;
    }

    @Override
    public String getRootFolderTitle() {
        return getResources().getString(R.string.waypoints_title);
    }

    @Override
    public void didTapInfoButton(MapItem mapItem) {
        Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        Waypoint waypoint;
        try (WaypointCache cache = userData.createWaypointCache()) {
            waypoint = cache.fetchItemWithLID(mapItem.getLID());
        }
        if (waypoint != null && waypoint.isFolder()) {
            Intent intent = new Intent(activity, WaypointFolderDetailsActivity.class);
            intent.putExtra(WaypointFolderDetailsActivity.FOLDER_LID, mapItem.getLID());
            activity.startActivity(intent);
        } else {
            WaypointDetailsActivity.start(activity, mapItem.getLID(), getLIDsOfVisibleItems(), WaypointType.NORMAL);
        }
    }

    @Override
    public void pushFilterEditActivity() {
        Activity activity = getParentActivity();
        if (activity != null) {
            WaypointFilterEditActivity.startFromActivity(activity, FILTER_EDIT_REQUEST_ID, filterParameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_EDIT_REQUEST_ID && resultCode == Activity.RESULT_OK && data != null) {
            WaypointFilterParameters result = data.getParcelableExtra(FilterEditActivity.INTENT_KEY_RESULT);
            if (result != null) {
                filterParameters = result;
                refreshItems();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("waypointListFolderLID", folderLID);
    }

    @Override
    public void onMenuCreated(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.folder_item_list, menu);
    }

    @Override
    public void onActionModeMenuCreated(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.folder_item_list_action, menu);
    }

    /** The top folder: exporting it exports every waypoint. */
    @Override
    public Object getRootItemForExportingAllItems(String archiveTitle) {
        Waypoint root = new Waypoint();
        root.setFolder(true);
        root.setLID(FolderDatabase.ROOT_FOLDER_LID);
        root.setTitle(archiveTitle);
        return root;
    }

    @Override
    public FolderDatabaseRemoveResult removeItemsThreaded(FList<Integer> lids, boolean forceDeletion) throws Exception {
        try (WaypointCache cache = userData.createWaypointCache()) {
            return cache.removeItemsWithLIDs(lids, forceDeletion);
        }
    }

    @Override
    public void didRemoveItems(FList<Integer> removedLIDs) {
        for (Waypoint waypoint : getMapViewManager().getWaypointManager().getWaypoints()) {
            if (waypoint.waypointType == WaypointType.NORMAL && removedLIDs.contains(waypoint.getLID())) {
                getMapViewManager().getWaypointManager().removeWaypoint(waypoint, true);
            }
        }
    }

    @Override
    public Class<?> getSelectFolderClass() {
        return WaypointFolderPickerActivity.class;
    }

    @Override
    public boolean isActivated(MapItem mapItem) {
        return getMapViewManager().getWaypointManager().getLoadedWaypointLIDs(WaypointType.NORMAL).contains(mapItem.getLID());
    }

    /** Folders show every waypoint below them. */
    @Override
    public void activate(FList<MapItem> mapItems) {
        try (WaypointCache cache = userData.createWaypointCache()) {
            for (MapItem mapItem : mapItems) {
                Waypoint waypoint = cache.fetchItemWithLID(mapItem.getLID());
                if (waypoint == null) {
                    continue;
                }
                FList<Integer> lids = new FList<>();
                if (waypoint.isFolder()) {
                    lids.addAll(cache.getDescendantNonFolderLIDs(waypoint.getLID()));
                } else {
                    lids.add(waypoint.getLID());
                }
                for (int lid : lids) {
                    if (!isActivated(new MapItem(lid, MapElementType.NORMAL_WAYPOINT))) {
                        getMapViewManager().getWaypointManager().addWaypoint(cache.loadItemWithLID(lid), false, true);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void deactivate(FList<MapItem> mapItems) {
        didRemoveItems(mapItems.map(MapItem::getLID));
    }

    @Override
    public void deactivateAll() {
        didRemoveItems(getMapViewManager().getWaypointManager().getLoadedWaypointLIDs(WaypointType.NORMAL));
    }

    @Override
    public boolean createNewFolderWithName(String newFolderName) {
        try (WaypointCache cache = userData.createWaypointCache()) {
            Waypoint folder = new Waypoint();
            folder.setFolder(true);
            folder.setTitle(newFolderName);
            if (folderLID != FolderDatabase.ROOT_FOLDER_LID) {
                Waypoint parent = cache.fetchItemWithLID(folderLID);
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
        try (WaypointCache cache = userData.createWaypointCache()) {
            Waypoint folder = selectedFolderLID == FolderDatabase.ROOT_FOLDER_LID ? null : cache.fetchItemWithLID(selectedFolderLID);
            for (MapItem mapItem : items) {
                Waypoint waypoint = cache.fetchItemWithLID(mapItem.getLID());
                if (waypoint != null) {
                    waypoint.setUniqueParentID(folder != null ? folder.getUniqueID() : null);
                    cache.saveItem(waypoint);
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
                FilterSortType.CREATION_DATE_ASCENDING, FilterSortType.LOCATION_NEAREST};
    }
}
