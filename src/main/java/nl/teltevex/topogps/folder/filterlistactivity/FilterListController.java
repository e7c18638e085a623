/*
 * Shows a searchable, sortable, filterable list of map items in a RecyclerView, while subclasses
 * supply the filter, the background fetch and the database work. Fetches and removals run on a
 * single-thread executor, and their results come back to the main thread through a Handler before
 * the adapter, action mode or dialogs are touched. A SelectionTracker drives a contextual action
 * mode: a non-empty selection starts it, and ending it clears the selection. Removing, moving,
 * sharing and importing go through dialogs or child activities, whose results return in
 * onActivityResult keyed by request code. The host sets the parent activity before any UI is
 * opened and calls destroy at the end, after which fetches and removals return early.
 */
package nl.teltevex.topogps.folder.filterlistactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.Folder;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.FolderDatabaseRemoveResult;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.dataimpexp.share.ShareMethod;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.NewFolderActivity;
import nl.teltevex.topogps.folder.SortMethodPickerActivity;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilter;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.routeimport.URLImportActivity;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/**
 * Also acts as the activation source of its FilterListActivationTracker: it answers isActivated
 * and performs activate and deactivate for the tracker.
 */
public abstract class FilterListController<F extends Filter> implements FilterListActivationTracker.ActivationSource {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode
     * against them to choose a branch, so they must differ from one another.
     */
    protected static final int IMPORT_REQUEST_ID = 312;
    private static final int NEW_FOLDER_ACTIVITY_REQUEST_ID = 123;
    private static final int SELECT_FOLDER_ACTIVITY_REQUEST_ID = 124;
    private static final int SORT_METHOD_PICKER_REQUEST_ID = 1246;

    private static final int REMOVE_DIALOG_ID = 1;
    /**
     * Dialog ID of the warning shown when some folders were not removed and can be removed with
     * force.
     */
    private static final int FORCE_REMOVE_DIALOG_ID = 2;
    private final MaterialButton sortMethodButton;
    private final MapViewManager mapViewManager;

    private Listener listener = null;
    private final ProgressBar progressBar;

    /**
     * One worker thread runs fetches and removals in the order they were submitted. destroy shuts
     * it down, and the isShutdown checks then turn later calls into no-ops.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that brings background results back to the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private final FilterListAdapter adapter;
    /**
     * Selection, used for batch actions in action mode, is kept apart from activation, which the
     * load and unload actions change; the adapter is given both trackers.
     */
    protected final SelectionTracker<MapItem> selectionTracker;
    protected final FilterListActivationTracker activationTracker;

    private final RecyclerView recyclerView;
    private final FilterListKeyProvider keyProvider;
    protected final FilterBarController navigationBarController;
    private final ExtendedFloatingActionButton extendedFloatingActionButton;
    /**
     * Non-null only while the contextual action mode is shown. onDestroyActionMode resets it, and
     * onItemActivated uses it to choose between selecting and activating.
     */
    private ActionMode actionMode;
    private final Resources r;

    /**
     * Set through setParentActivity and cleared in destroy. The paths that start an activity or
     * show a dialog check it for null first and otherwise do nothing.
     */
    private FragmentActivity parentActivity;
    private String searchQuery;

    /**
     * Handle of the newest fetch, cancelled when a newer refresh is queued. Removals keep their
     * own handle, so a refresh never cancels a pending removal.
     */
    private Future lastSubmittedTask = null;
    private Future lastSubmittedRemoveTask = null;

    protected final UserData userData;
    protected final PointsPixels pointsPixels;
    private final LinearLayoutManager layoutManager;
    /**
     * Starts unsorted and changes only through setSortType, which also updates the button text.
     */
    private FilterSortType sortType = FilterSortType.UNSORTED;

    private final SystemOfMeasurementFormatter systemOfMeasurementFormatter;
    /**
     * Short date style in the default locale, created once and used by formatDate.
     */
    private final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    protected final TDividerItemDecoration dividerItemDecoration;
    /**
     * Records whether dividerItemDecoration is attached. The constructor attaches it, so this
     * starts true.
     */
    private boolean isDividerItemDecorationEnabled = true;
    private SharePopup sharePopup;

    /**
     * Required inputs go through Objects.requireNonNull, so a missing recycler view, user data,
     * sort button, progress bar, map view manager or style resolver fails at once with
     * NullPointerException. The filter bar and the floating button may be null and are checked
     * wherever they are used. The key provider and adapter must exist before the selection tracker
     * is built.
     */
    public FilterListController(FilterListController.Parameters parameters, FilterListActivityLayoutParameters layoutParameters, Bundle savedInstanceState) {
        this.recyclerView = Objects.requireNonNull(parameters.recyclerView);
        this.navigationBarController = parameters.filterBarController;
        this.userData = Objects.requireNonNull(parameters.userData);
        this.r = recyclerView.getContext().getResources();
        this.extendedFloatingActionButton = parameters.extendedFloatingActionButton;
        this.pointsPixels = new PointsPixels(recyclerView.getContext());

        if (navigationBarController != null) {
            navigationBarController.setShowFilterButton(layoutParameters.showFilterButton);
        }

        this.sortMethodButton = Objects.requireNonNull(parameters.sortMethodButton);
        this.progressBar = Objects.requireNonNull(parameters.progressBar);
        this.mapViewManager = Objects.requireNonNull(parameters.mapViewManager);
        // The bar starts hidden and determinate at zero. share and shareAllItems later hand it to
        // SharePopup.
        this.progressBar.setMax(10000);
        this.progressBar.setProgress(0);
        this.progressBar.setIndeterminate(false);
        this.progressBar.setVisibility(View.INVISIBLE);

        this.adapter = new FilterListAdapter(Objects.requireNonNull(parameters.waypointStyleResolver));
        this.layoutManager = new LinearLayoutManager(recyclerView.getContext());

        // Background colours for selected and loaded rows arrive as resource IDs in the layout
        // parameters and are resolved once here.
        this.adapter.setSelectedBackgroundColor(r.getColor(layoutParameters.selectedColorResourceID));
        this.adapter.setLoadedBackgroundColor(r.getColor(layoutParameters.loadedColorResourceID));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        dividerItemDecoration = new TDividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        isDividerItemDecorationEnabled = true;

        this.systemOfMeasurementFormatter = Formatter.createSystemOfMeasureFormatter(parameters.systemOfMeasurement);

        // The tracker reads and changes activation through this controller, and it may hold
        // several activated items at once.
        activationTracker = new FilterListActivationTracker(adapter);
        activationTracker.setActivationSource(this);
        activationTracker.setAllowMultipleActivation(true);

        keyProvider = new FilterListKeyProvider(adapter);
        // Keys are MapItem objects stored as Parcelables, so the selection can be saved into and
        // restored from a Bundle. The key provider maps keys to positions and to adapter items.
        selectionTracker = new SelectionTracker.Builder<>(
                "selectionTracker",
                recyclerView,
                keyProvider,
                new FilterListItemDetailsLookup(recyclerView),
                StorageStrategy.createParcelableStorage(MapItem.class))
                .withSelectionPredicate(new SelectionTracker.SelectionPredicate<MapItem>() {
                    // A key may change state only while its item is still in the adapter and
                    // marked selectable, so rows such as the no-results placeholder are refused.
                    @Override
                    public boolean canSetStateForKey(@NonNull MapItem key, boolean nextState) {
                        FilterListItem item = keyProvider.getItem(key);
                        if (item != null)
                            return item.isSelectable;
                        else
                            return false;
                    }

                    @Override
                    public boolean canSetStateAtPosition(int position, boolean nextState) {
                        // A position check first maps the position to its key; a position without
                        // a key is refused.
                        MapItem mapItem = keyProvider.getKey(position);
                        if (mapItem == null)
                            return false;
                        else
                            return canSetStateForKey(mapItem, nextState);
                    }

                    @Override
                    public boolean canSelectMultiple() {
                        return true;
                    }
                })
                .withOnItemActivatedListener(this::onItemActivated).build();

        // The adapter also forwards taps on a row's info button to didTapInfoButton.
        adapter.setSelectionTracker(selectionTracker);
        adapter.setAboutListener(this::didTapInfoButton);
        adapter.setActivationTracker(activationTracker);

        // Filter bar callbacks: a change of filter state refetches, a tap on the description calls
        // pushFilterEditActivity, and a tap on a folder in the path opens that folder.
        if (navigationBarController != null) {
            navigationBarController.setFilterNavigationBarWithText("");
            navigationBarController.setFilterStateListener(this::refreshItems);
            navigationBarController.setFilterDescriptionListener(this::pushFilterEditActivity);
            navigationBarController.setFolderListener(folder -> openFolder(folder.getMapItem()));
        }

        // A non-empty selection opens action mode if it is not open yet, and the title is updated
        // on every change. Emptying the selection does not close action mode here.
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<MapItem>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                if (selectionTracker.getSelection().size() > 0) {
                    if (actionMode == null) {
                        startActionMode();
                    }
                }
                updateActionModeTitle();
            }
        });

        // Opens the sort picker with the current type and the subclass's allowed types; the choice
        // returns in onActivityResult under SORT_METHOD_PICKER_REQUEST_ID. Without a parent
        // activity the click is ignored.
        this.sortMethodButton.setOnClickListener(view -> {
            if (parentActivity != null) {
                FList<FilterSortType> sortTypes = new FList<>(getAllowedSortTypes());
                SortMethodPickerActivity.startFromActivity(parentActivity, sortType, sortTypes, SORT_METHOD_PICKER_REQUEST_ID);
            }
        });

        // Restores a saved selection and, when it is non-empty, tries to open action mode. That
        // call has no effect until a parent activity has been set.
        selectionTracker.onRestoreInstanceState(savedInstanceState);
        if (selectionTracker.getSelection().size() > 0) {
            startActionMode();
        }

        if (extendedFloatingActionButton != null) {
            extendedFloatingActionButton.setOnClickListener((view) -> onTappedFloatingActionButton());
        }
    }

    /**
     * Handles a tap on a row. In action mode it adds a selectable item to the selection and never
     * deselects; outside action mode it passes a loadable item to the activation tracker. It
     * always returns true, so the event counts as handled even when nothing changed, as for the
     * placeholder row.
     */
    private boolean onItemActivated(ItemDetailsLookup.ItemDetails<MapItem> details, MotionEvent motionEvent) {
        MapItem mapItem = details.getSelectionKey();
        if (mapItem != null) {
            FilterListItem item = keyProvider.getItem(mapItem);
            if (actionMode != null) {
                if (item != null && item.isSelectable) {
                    selectionTracker.select(mapItem);
                }
            } else {
                if (item != null && item.isLoadable) {
                    activationTracker.didTap(mapItem);
                }
            }
        }
        return true;
    }

    /**
     * The title is the bare selection count: three selected rows show "3".
     */
    private void updateActionModeTitle() {
        int selectionCount = selectionTracker.getSelection().size();
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectionCount));
        }
    }

    /**
     * Starts the contextual action bar on the parent activity. The subclass fills its menu, and
     * clicks go to didTapActionModeMenuItem. Whether it ends by the user or by finish(),
     * actionMode is reset and the selection cleared, so the two stay in step.
     */
    public final void startActionMode() {
        if (parentActivity == null)
            return;
        actionMode = parentActivity.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                updateActionModeTitle();
                onActionModeMenuCreated(menu, mode.getMenuInflater());
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return didTapActionModeMenuItem(item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Reset before clearing, because clearing fires onSelectionChanged; that title
                // update then finds no mode to touch.
                actionMode = null;
                selectionTracker.clearSelection();
            }
        });
    }

    /**
     * Cancels the previous fetch and queues a new one for the current filter; the result is posted
     * to didFetchItems together with the filter it was built for. Cancelling interrupts a running
     * fetch only if getItemsThreaded reacts to interruption, and a result that was already posted
     * still arrives. A fetch that throws posts nothing, so the list keeps its old rows.
     */
    public final void refreshItems() {

        if (executor.isShutdown())
            return;

        // Read on the calling thread before submission, so the worker and didFetchItems get the
        // same filter reference.
        final F filter = getCurrentFilter();

        if (lastSubmittedTask != null) {
            lastSubmittedTask.cancel(true);
        }

        lastSubmittedTask = executor.submit(() -> {
            try {
                final FilterListItems filterListItems = getItemsThreaded(filter);
                handler.post(() -> didFetchItems(filterListItems, filter));
            } catch (Exception e) {
            }
        });
    }

    /**
     * Runs on the main thread, and results that arrive after destroy are dropped. When a
     * tree-walking filter comes back without a folder path, setRootFolder is called.
     */
    protected void didFetchItems(FilterListItems filterListItems, F filter) {
        if (executor.isShutdown()) return;

        FList<FilterListItem> itemList = filterListItems.items;
        if (filter.isTraversingFolderTree() && filterListItems.folderTreePath == null) {
            setRootFolder();
        }
        // An empty result gets a single placeholder row with the no-results message. All its flags
        // are off, so it cannot be selected, loaded, deleted or opened for info. It is added to
        // the fetched list itself.
        if (itemList.size() == 0) {
            FilterListItem errorItem = new FilterListItem("", MapElementType.MAP);
            errorItem.hasInfo = false;
            errorItem.isDeletable = false;
            errorItem.isLoadable = false;
            errorItem.isSelectable = false;
            errorItem.LID = -1;
            errorItem.title = r.getString(R.string.folderItemError_noResults);
            errorItem.subTitle = r.getString(R.string.folderItemError_filterQuery);
            itemList.add(errorItem);
        }
        // The adapter's items are replaced as a whole, and the key provider and selection
        // predicate then work on the new rows.
        adapter.setItems(itemList);
        updateFilterDescriptionView ( filterListItems.folderTreePath, filter) ;
    }

    /**
     * With filtering disabled the bar shows the folder path or the root title. Otherwise it shows
     * the filter's text description, with a marker icon in front when getMarkerIcon returns one.
     */
    protected void updateFilterDescriptionView (FList<Folder> folderTreePath, F filter) {
        if ( navigationBarController == null) return;
        if ( getFilterState() == FilterState.DISABLED ) {
            setFilterNavigationBarWithFolderTree (folderTreePath, filter.folderLID);
        } else {
            String description = filter.getDescription(getResources(), getSystemOfMeasurementFormatter());
            MarkerIcon icon = getMarkerIcon(filter);
            if ( icon != null ) {
                navigationBarController.setFilterNavigationBarWithIconAndFilterDescription ( icon, description, R.color.button);
            } else {
                navigationBarController.setFilterNavigationBarWithFilterDescription(description, R.color.button);
            }
        }
    }

    /**
     * Returns an icon only for a WaypointFilter whose filterStyle flag is set, built from the
     * style resolved for its styleID. Every other filter gets null, and the bar shows text only.
     */
    @Nullable
    private MarkerIcon getMarkerIcon(F filter) {
        if  (filter instanceof WaypointFilter) {
            WaypointFilter waypointFilter = (WaypointFilter) filter;
            if ( waypointFilter.parameters.filterStyle ) {
                return mapViewManager.getWaypointManager().getWaypointStyleResolver()
                        .getStyle(waypointFilter.parameters.styleID).icon.createMarkerIcon();
            }
        }
        return null;
    }

    /**
     * Called on the main thread by refreshItems.
     */
    public abstract F getCurrentFilter();

    /**
     * Runs on the executor thread, so it must not touch views. Any exception discards that fetch.
     */
    public abstract FilterListItems getItemsThreaded(F filter) throws Exception;

    /**
     * Also called when a folder in the filter bar path is tapped.
     */
    @Override
    public abstract void openFolder(MapItem mapItem);

    /**
     * Called from didFetchItems when a tree-walking filter returns no folder path.
     */
    public abstract void setRootFolder();

    /**
     * The bar is cleared first, so a null path leaves it empty. At the root folder LID only the
     * root title is shown; any other folderLID, or a null one, shows the full path.
     */
    protected void setFilterNavigationBarWithFolderTree (FList<Folder> folderTreePath, Integer folderLID) {
        if (navigationBarController == null) return;
        navigationBarController.clearFilterNavigationBar();
        if (folderTreePath == null) return;
        if (folderLID != null && folderLID == FolderDatabase.ROOT_FOLDER_LID) {
            navigationBarController.setFilterNavigationBarWithText (this.getRootFolderTitle());
        } else {
            navigationBarController.setFilterNavigationBarWithFolderPath (folderTreePath, R.color.button);
        }
    }

    /**
     * Also forms the middle of the export-all archive name, with spaces replaced by underscores.
     */
    public abstract String getRootFolderTitle();

    public abstract void didTapInfoButton(MapItem mapItem);

    public abstract void pushFilterEditActivity();

    /**
     * Cancels a pending removal, stops the executor, and detaches the listeners and the parent
     * activity. shutdownNow drops queued tasks and interrupts the running one. After this,
     * refreshItems, didFetchItems and forceRemoveItems all return early.
     */
    public void destroy() {

        if (lastSubmittedRemoveTask != null) {
            lastSubmittedRemoveTask.cancel(true);
        }

        executor.shutdownNow();
        adapter.destroy();
        if ( navigationBarController != null) {
            navigationBarController.destroy();
        }
        listener = null;
        parentActivity = null;
        if (extendedFloatingActionButton != null) {
            extendedFloatingActionButton.setOnClickListener(null);
        }
        sortMethodButton.setOnClickListener(null);
    }

    public void onStart() {
    }

    public abstract void onMenuCreated(Menu menu, MenuInflater menuInflater);

    public void onMenuOpened(Menu menu) {
    }

    /**
     * Called each time action mode is created, with the mode's own inflater, so the subclass can
     * fill the contextual menu.
     */
    public abstract void onActionModeMenuCreated(Menu menu, MenuInflater menuInflater);

    /**
     * Dispatches options-menu items. New-folder creation returns through onActivityResult, while
     * URL import is started without a result. Unknown IDs are ignored, and nothing happens without
     * a parent activity.
     */
    protected void didTapMenuItem(MenuItem item) {

        int itemID = item.getItemId();
        if (parentActivity == null) return;
        if (itemID == R.id.folder_item_list_action_new_folder) {
            final Intent intent = new Intent(parentActivity, NewFolderActivity.class);
            parentActivity.startActivityForResult(intent, NEW_FOLDER_ACTIVITY_REQUEST_ID);
        } else if (itemID == R.id.folder_item_list_action_select) {
            this.startActionMode();
        } else if (itemID == R.id.folder_item_list_action_unload_all) {
            deactivateAll();
        } else if (itemID == R.id.folder_item_list_action_import_url) {
            final Intent intent = new Intent(parentActivity, URLImportActivity.class);
            parentActivity.startActivity(intent);
        } else if (itemID == R.id.folder_item_list_action_import_file) {
            ActivityTools.startImportFileActivity(parentActivity, IMPORT_REQUEST_ID);
        } else if (itemID == R.id.folder_item_list_action_export_all) {
            shareAllItems();
        }
    }

    /**
     * Returns true for each item it handles and false otherwise. Remove and move end action mode
     * only after their dialog or picker completes. Unloading clears the selection at once but
     * leaves the mode open with a count of zero.
     */
    protected boolean didTapActionModeMenuItem(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.folder_item_list_action_remove) {
            remove(getSelectedMapItems());
            return true;
        } else if (itemID == R.id.folder_item_list_action_move_to_folder) {
            moveToFolder(getSelectedFilterListItems());
            return true;
        } else if (itemID == R.id.folder_item_list_action_load) {
            activate(getSelectedMapItems());
            return true;
        } else if (itemID == R.id.folder_item_list_action_select_all_in_folder) {
            selectAllInCurrentFolder();
            return true;
        } else if (itemID == R.id.folder_item_list_action_share) {
            share(getSelectedMapItems());
            return true;
        } else if (itemID == R.id.folder_item_list_action_unload_selection) {
            deactivate(getSelectedMapItems());
            selectionTracker.clearSelection();
            return true;
        }
        return false;
    }

    /**
     * Selects every row now in the adapter, which is the result of the current filter and folder.
     */
    private void selectAllInCurrentFolder() {
        FList<MapItem> treeItems = adapter.getItems().map(FilterListItem::getMapItem);
        selectionTracker.setItemsSelected(treeItems, true);
    }

    /**
     * Does nothing for an empty selection. A single SharePopup is reused, so a new share first
     * cancels the previous export and clears its results. compactMap turns the selection into the
     * FList<Object> the popup takes.
     */
    protected void share(FList<MapItem> selectedItems) {

        if (selectedItems.size() == 0) {
            return;
        }

        FList<Object> mapItems = selectedItems.compactMap(item -> item);
        if (parentActivity == null) return;

        if (sharePopup == null) {
            sharePopup = new SharePopup(parentActivity);
            sharePopup.setFragmentActivity(parentActivity);
            sharePopup.setProgressBar(progressBar);
        } else {
            sharePopup.cancel();
            sharePopup.clearExportResults();
        }

        sharePopup.showItems(
                mapItems,
                mapViewManager.getBaseLayerManager().getBaseLayerMapID(),
                null,
                null,
                new FList<>(),
                mapViewManager.getBaseLayerManager().getMapView().getScale(),
                value -> selectionTracker.clearSelection() // clears the selection so that the selection tracker is released.
        );

    }

    /**
     * Exports everything under the subclass's root item as one ZIP of GPX waypoints and routes,
     * with data, subfolders and photos but no map, and sends it. The archive title and root item
     * are built before the parent activity check, so getRootItemForExportingAllItems runs even
     * when the call then returns.
     */
    public void shareAllItems() {

        FList<Object> exportItems = new FList<>();
        String archiveTitle = getArchiveTitleForExportingAllItems();
        Object rootItem = getRootItemForExportingAllItems(archiveTitle);
        exportItems.add(rootItem);

        if (parentActivity == null) {
            return;
        }
        if (sharePopup == null) {
            sharePopup = new SharePopup(parentActivity);
            sharePopup.setFragmentActivity(parentActivity);
            sharePopup.setProgressBar(progressBar);
        } else {
            sharePopup.cancel();
            sharePopup.clearExportResults();
        }

        FileExportParameters fileParameters = new FileExportParameters();
        fileParameters.compressionMethod = FileExportCompressionMethod.ZIP;
        fileParameters.waypointFormat = FileExportWaypointDataFormat.GPX;
        fileParameters.routeFormat = FileExportRouteDataFormat.GPX;
        fileParameters.includeData = true;
        fileParameters.includeSubFolders = true;
        fileParameters.archiveTitle = archiveTitle;
        ShareMethod shareMethod = new ShareMethod();
        shareMethod.includeData = true;
        shareMethod.includePhotos = true;
        shareMethod.includeMap = false;

        sharePopup.exportItems(
                exportItems,
                fileParameters,
                shareMethod,
                SharePopup.ExportAction.SEND);
    }

    /**
     * Receives the same archive title that the export parameters use.
     */
    public abstract Object getRootItemForExportingAllItems(String archiveTitle);

    /**
     * Joins a fixed prefix, the root folder title and today's date as yyyy-MM-dd, formatted with
     * US-locale digits in the device's time zone. A root title "My Tracks" becomes "My_Tracks" in
     * the middle. Only spaces are replaced; other characters in the title stay in the name.
     */
    private String getArchiveTitleForExportingAllItems() {
        final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final TimeZone timeZone = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(timeZone);
        String dateStr = simpleDateFormat.format(new Date());
        String rootFolderTitle = getRootFolderTitle();
        rootFolderTitle = rootFolderTitle.replace(" ", "_");
        return "TopoGPS_" + rootFolderTitle + "_" + dateStr;
    }

    /**
     * Asks for confirmation first; an empty list shows no dialog. On OK the item LIDs go to
     * forceRemoveItems without force, so non-empty folders may come back as failures instead of
     * being removed.
     */
    private void remove(final FList<MapItem> items) {

        if (items.isEmpty()) {
            return;
        }

        final CancelOkDialog cancelOkDialog = CancelOkDialog.newInstance(
                r.getString(R.string.folderItem_remove_selected_items),
                r.getString(R.string.general_Cancel),
                r.getString(R.string.general_Remove),
                -1
        );
        cancelOkDialog.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int dialogID) {
                // The LIDs come from the list captured when the dialog was built, not from the
                // selection at the moment OK is pressed.
                FList<Integer> lids = items.map(MapItem::getLID);
                forceRemoveItems(lids, false);
            }

            @Override
            public void didPressCancel(int dialogID) {
            }
        });
        if (parentActivity != null) {
            cancelOkDialog.showIfPossible(parentActivity.getSupportFragmentManager(), "CancelOkDialog");
        }
    }

    /**
     * Removes by LID on the executor and handles the outcome on the main thread. Without force,
     * folders that are not removed come back in the result and lead to a warning that can retry
     * them with force. If the removal throws, action mode ends and the list refreshes, just as
     * after success, but no message is shown.
     */
    public void forceRemoveItems(final FList<Integer> lids, final boolean forceDeletion) {

        TL.v(FilterListController.this, "FORCE REMOVE CURRENT SELECTION");

        if (lids.size() == 0) {
            return;
        }

        if (executor.isShutdown()) return;

        lastSubmittedRemoveTask = executor.submit(() -> {
            try {
                final FolderDatabaseRemoveResult result = removeItemsThreaded(lids, forceDeletion);
                handler.post(() -> processRemoveResult(result, forceDeletion));
            } catch (Exception e) {
                handler.post(() -> {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    refreshItems();
                });
            }
        });

    }

    /**
     * Removed LIDs are reported first in both cases. If folders failed and the run was not forced,
     * the list refreshes and the warning appears while action mode stays open; otherwise action
     * mode ends and the list refreshes. A forced run that still has failures does not ask again.
     */
    private void processRemoveResult (FolderDatabaseRemoveResult result, boolean forceDeletion) {
        didRemoveItems(result.removedLIDs);
        if (result.failedFolders.size() > 0 && !forceDeletion) {
            refreshItems();
            showForceRemoveNonEmptyFoldersPopup(result.failedFolders);
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
            refreshItems();
        }
    }

    /**
     * One failed folder gets a message naming it, several get a plural message, and a warning is
     * appended to either. Nothing is shown for an empty list or without a parent activity.
     */
    private void showForceRemoveNonEmptyFoldersPopup(FList<Folder> failedFolders) {

        if (failedFolders.size() == 0) {
            return;
        }

        if (parentActivity == null) return;

        String message;
        if (failedFolders.size() == 1) {
            Folder failedFolder = failedFolders.get(0);
            String folderTitle = failedFolder.title;
            message = String.format(Locale.US, r.getString(R.string.filterTable_selectedFolderData), folderTitle);
            message = message + " " + r.getString(R.string.filterTable_folderRemoveWarning);
        } else {
            message = r.getString(R.string.filterTable_selectedFoldersData);
            message = message + " " + r.getString(R.string.filterTable_foldersRemoveWarning);
        }

        String title = r.getString(R.string.general_Warning);
        String removeText = r.getString(R.string.general_Remove);
        String cancelText = r.getString(R.string.general_Cancel);

        CancelOkDialog cancelOkDialog = CancelOkDialog.newInstance(title, message, cancelText, removeText, FORCE_REMOVE_DIALOG_ID);
        cancelOkDialog.showIfPossible(parentActivity.getSupportFragmentManager(), "CancelOkDialog");
        cancelOkDialog.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int dialogID) {
                // Only the folders that failed are retried with force; items removed in the first
                // pass are not sent again.
                FList<Integer> lids = failedFolders.map(failedFolder -> failedFolder.LID);
                forceRemoveItems(lids, true);
            }

            @Override
            public void didPressCancel(int dialogID) {

            }
        });
    }

    /**
     * Runs on the executor thread. If it throws, forceRemoveItems ends action mode and refreshes.
     */
    public abstract FolderDatabaseRemoveResult removeItemsThreaded(FList<Integer> lids, boolean forceDeletion) throws Exception;

    /**
     * Called on the main thread with the LIDs actually removed, before the list refreshes.
     */
    public abstract void didRemoveItems(FList<Integer> removedLIDs);

    /**
     * Folders in the selection are sent to the picker as forbidden targets, and the extra is added
     * only when there is at least one. Nothing happens if the subclass gives no picker class.
     * onActivityResult later moves the selection as it stands then, not this list.
     */
    private final void moveToFolder(FList<FilterListItem> items) {

        FList<Integer> forbiddenFolderLIDs = new FList<>();


        for (FilterListItem item : items) {
            if (item.isFolder) {
                forbiddenFolderLIDs.add(item.LID);
            }
        }

        if (parentActivity == null) return;
        final Class<?> activityClass = getSelectFolderClass();
        if (activityClass == null) return;

        final Intent folderPickerIntent = new Intent(parentActivity, activityClass);
        if (forbiddenFolderLIDs.size() > 0) {
            folderPickerIntent.putIntegerArrayListExtra("forbiddenFolderLIDs", forbiddenFolderLIDs);
        }

        parentActivity.startActivityForResult(folderPickerIntent, SELECT_FOLDER_ACTIVITY_REQUEST_ID);
    }

    /**
     * Returning null makes moveToFolder do nothing.
     */
    public abstract Class<?> getSelectFolderClass();

    /**
     * Copies the selection into a new list in the tracker's iteration order, so later selection
     * changes do not alter it.
     */
    protected FList<MapItem> getSelectedMapItems() {
        FList<MapItem> items = new FList<>();
        Iterator<MapItem> iterator = selectionTracker.getSelection().iterator();
        while (iterator.hasNext()) {
            items.add(iterator.next());
        }
        return items;
    }

    /**
     * Keys whose item is no longer in the adapter yield no item and are skipped, so the result can
     * be shorter than the selection.
     */
    protected FList<FilterListItem> getSelectedFilterListItems() {
        FList<FilterListItem> items = new FList<>();
        Iterator<MapItem> iterator = selectionTracker.getSelection().iterator();
        while (iterator.hasNext()) {
            MapItem mapItem = iterator.next();
            FilterListItem item = keyProvider.getItem(mapItem);
            items.addIfNotNull(item);
        }
        return items;
    }

    @Override
    public abstract boolean isActivated(MapItem mapItem);

    public abstract void activate(FList<MapItem> mapItems);

    /**
     * The single-item forms the activation tracker calls wrap the item in a one-element list and
     * forward it to the abstract list form.
     */
    @Override
    public void activate(MapItem mapItem) {
        FList<MapItem> mapItems = new FList<>();
        mapItems.add(mapItem);
        activate(mapItems);
    }

    public abstract void deactivate(FList<MapItem> mapItems);

    @Override
    public void deactivate(MapItem mapItem) {
        FList<MapItem> mapItems = new FList<>();
        mapItems.add(mapItem);
        deactivate(mapItems);
    }

    public abstract void deactivateAll();

    /**
     * The sort result is handled whenever data is present, whatever the resultCode; the other
     * results need RESULT_OK. A folder pick moves the current selection when the returned LID is
     * not negative, and a missing extra defaults to -10, which moves nothing; action mode then
     * ends and the list refreshes either way. A new folder triggers a refresh only when creation
     * reports success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SORT_METHOD_PICKER_REQUEST_ID && data != null) {
            FilterSortType sortType = SortMethodPickerActivity.processResultIntent(data);
            if (sortType != null) {
                setSortType(sortType);
            }
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SELECT_FOLDER_ACTIVITY_REQUEST_ID) {
                final int selectedFolderLID = data.getIntExtra("selectedFolderLID", -10);
                if (selectedFolderLID >= 0) {
                    FList<MapItem> items = getSelectedMapItems();
                    moveItemsToFolder(items, selectedFolderLID);
                }
                finishActionModeAndRefresh();
            } else if (requestCode == NEW_FOLDER_ACTIVITY_REQUEST_ID) {
                String newFolderName = data.getStringExtra("newFolderName");
                if (newFolderName != null
                        && createNewFolderWithName(newFolderName)
                ) {
                    refreshItems();
                }
            } else if (requestCode == IMPORT_REQUEST_ID) {
                // An import opens the main activity, closes this screen and then hands the URI to
                // the import manager.
                final Uri uri = data.getData();
                if (uri != null && parentActivity != null) {
                    MainActivity.startFromSourceActivity(parentActivity);
                    parentActivity.finish();
                    DataImportManager.getInstance().importUri(uri);
                }
            }
        }
    }

    /**
     * Returns true when a folder was created; only then does the list refresh.
     */
    public abstract boolean createNewFolderWithName(String newFolderName);

    protected void finishActionModeAndRefresh() {
        if (actionMode != null) {
            actionMode.finish();
        }
        refreshItems();
    }

    public abstract boolean moveItemsToFolder(FList<MapItem> items, int selectedFolderLID);

    /**
     * Prefers the position manager's last known location and falls back to the position stored in
     * the app preferences when there is none.
     */
    protected DBPoint getCurrentPositionWGS() {
        final ExtendedLocation lastKnownLocation = mapViewManager.getPositionManager().getLastKnownLocation();
        if (lastKnownLocation != null) {
            return lastKnownLocation.getPositionWGS();
        }
        else {
            return TopoGPSApp.getInstance(recyclerView.getContext()).getPreferences().getLastKnownPositionWGS();
        }
    }

    protected WGSBounds getMapWGSBounds() {
        return mapViewManager.getBaseLayerManager().getMapView().getWGSBounds();
    }

    /**
     * The public form always refetches. The protected form lets a subclass change the type and the
     * button text without a fetch.
     */
    public final void setSortType(FilterSortType sortType) {
        setSortType(sortType, true);
    }

    protected final void setSortType(FilterSortType sortType, boolean rerunFetch) {
        this.sortType = sortType;
        this.sortMethodButton.setText(sortType.getDescription(r));
        // The hook runs before the refetch, so a subclass can react to the new type before
        // getItemsThreaded runs.
        didUpdateSortType();
        if (rerunFetch) {
            refreshItems();
        }
    }
    public final FilterSortType getSortType() {
        return sortType;
    }

    /**
     * These are the choices offered in the sort picker.
     */
    public abstract FilterSortType[] getAllowedSortTypes();

    protected void didUpdateSortType() {

    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Only stores the query; it takes effect at the next refreshItems, which the search view calls
     * on every text change.
     */
    public final void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public final String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Gives the menu's search item (folder_item_list_action_search) a SearchView whose text
     * filters the list as it is typed. Closing the search clears the text, and so the query.
     */
    public void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.folder_item_list_action_search);
        if (searchItem == null || !(searchItem.getActionView() instanceof SearchView)) return;
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(r.getString(R.string.folderItem_searchPlaceholder));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus, because each text change has already refetched.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchQuery(newText);
                refreshItems();
                return true;
            }
        });
    }

    /**
     * Without a filter bar the state is always DISABLED, so the folder path is shown instead of a
     * filter description.
     */
    public final FilterState getFilterState() {
        if ( navigationBarController == null ) return FilterState.DISABLED;
        return navigationBarController.getFilterState();
    }

    protected final SystemOfMeasurementFormatter getSystemOfMeasurementFormatter() {
        return systemOfMeasurementFormatter;
    }

    /**
     * Null gives null; otherwise the date is formatted in the short style of the default locale.
     */
    protected final String formatDate(Date date) {
        return date == null ? null : dateFormat.format(date);
    }

    protected final Resources getResources() {
        return r;
    }

    public final ActionMode getActionMode() {
        return actionMode;
    }

    public final FragmentActivity getParentActivity() {
        return parentActivity;
    }

    protected final MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    protected final void finishParentActivity() {
        if (parentActivity != null) {
            parentActivity.finish();
        }
    }

    /**
     * The host should call this from its own onSaveInstanceState, so the constructor can restore
     * the selection from the same Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        selectionTracker.onSaveInstanceState(outState);
    }

    /**
     * Covers every adapter row, so after an empty result the placeholder contributes -1.
     */
    protected final FList<Integer> getLIDsOfVisibleItems() {
        return adapter.getItems().map(item -> item.LID);
    }

    /**
     * No-op by default. The constructor wires it to the floating button only when that button
     * exists.
     */
    protected void onTappedFloatingActionButton() {
    }

    protected void setExtendedFloatingActionButtonTitle(final CharSequence title) {
        if (extendedFloatingActionButton != null) {
            extendedFloatingActionButton.setText(title);
        }
    }

    protected LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    /**
     * Swaps the recycler's layout manager; getLinearLayoutManager still returns the one made in
     * the constructor.
     */
    protected void setLayoutManager(RecyclerView.LayoutManager newLayoutManager) {
        recyclerView.setLayoutManager(newLayoutManager);
    }

    /**
     * Lets the host rebuild its options menu when invalidateOptionsMenu is called; destroy drops
     * the listener.
     */
    public interface Listener {
        void invalidateOptionsMenu();
    }

    protected void invalidateOptionsMenu() {
        if (this.listener != null) {
            this.listener.invalidateOptionsMenu();
        }
    }

    /**
     * Both methods check the flag first, so repeated calls never add the decoration twice or
     * remove it when it is absent.
     */
    protected void addDividerItemDecoration() {
        if (!isDividerItemDecorationEnabled) {
            recyclerView.addItemDecoration(dividerItemDecoration);
            isDividerItemDecorationEnabled = true;
        }
    }

    protected void removeDividerItemDecoration() {
        if (isDividerItemDecorationEnabled) {
            recyclerView.removeItemDecoration(dividerItemDecoration);
            isDividerItemDecorationEnabled = false;
        }
    }

    /**
     * Holds the constructor's inputs. recyclerView, userData, mapViewManager, progressBar,
     * waypointStyleResolver and sortMethodButton must be set, or the constructor throws. The
     * measurement system defaults to metric.
     */
    public static class Parameters {

        public RecyclerView recyclerView;
        /**
         * May be null. The list then has no filter bar, and getFilterState reports DISABLED.
         */
        public FilterBarController filterBarController;
        public UserData userData;
        public ExtendedFloatingActionButton extendedFloatingActionButton;
        public MapViewManager mapViewManager;
        public ProgressBar progressBar;
        public FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
        public WaypointStyleResolver waypointStyleResolver;
        public MaterialButton sortMethodButton;
    }
}
