/*
 * Handles what the waypoint details screen does with the waypoint it owns. Each edit goes through
 * a dialog or a started activity. On confirmation the handler changes the waypoint and calls
 * changed, which saves a stored waypoint, replaces its shown copy on the main map, and tells the
 * listener to reload. setParentActivity must come before any dialog, toast or activity start,
 * because those do nothing without an activity. onActivityResult sends the results of the move,
 * slide show and style screens back into the same path.
 */
package nl.teltevex.topogps.waypoint.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.images.SlideShowActivity;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.positionsearch.AddressProcessor;
import nl.teltevex.topogps.positionsearch.CoordinatesParser;
import nl.teltevex.topogps.positionsearch.ReverseGeocoder;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.MoveWaypointActivity;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivity;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivityParameters;

/**
 * What the waypoint details screen does with its waypoint: its rows, loading it on or off the main
 * map, saving, removing and editing (text, photos, coordinate, position on a map, icon). Stored
 * waypoints are saved after each edit; the listener then shows the new state.
 */
public class WaypointDetailsHandler {
    /**
     * Request codes that onActivityResult uses to tell the move and slide show results apart.
     * Anything else goes to the style list's result processing.
     */
    static final int MOVE_WAYPOINT_REQUEST = 7301;
    static final int SLIDE_SHOW_REQUEST = 7302;

    private final UserData userData;
    /**
     * Not final, because saveWaypointIfItIsNotSaved replaces it with the stored copy.
     */
    private Waypoint waypoint;
    private final MapViewManager mainMapViewManager;
    private final MapViewManager detailsMapViewManager;
    private final WaypointDetailsRows rows;
    private Activity parentActivity;
    private WaypointDetailsHandlerListener listener;
    /**
     * Set once from the constructor flag and cleared on first use, so the address lookup runs at
     * most once.
     */
    private boolean fetchAddress;

    public WaypointDetailsHandler(UserData userData, Waypoint waypoint, MapViewManager mainMapViewManager, MapViewManager detailsMapViewManager, boolean fetchAddressesAutomatically) {
        this.userData = userData;
        this.waypoint = waypoint;
        this.mainMapViewManager = mainMapViewManager;
        this.detailsMapViewManager = detailsMapViewManager;
        this.rows = new WaypointDetailsRows(waypoint, detailsMapViewManager);
        this.fetchAddress = fetchAddressesAutomatically;
    }

    /** The first activity set also starts the address lookup. */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
        // The flag is cleared before the lookup starts, so setting the activity again, for example
        // after a recreation, does not start a second lookup.
        if (parentActivity != null && fetchAddress) {
            fetchAddress = false;
            fetchAddress(parentActivity);
        }
    }

    public void setListener(WaypointDetailsHandlerListener listener) {
        this.listener = listener;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public WaypointDetailsRows getRows() {
        return rows;
    }

    public int getMenuResourceID() {
        return R.menu.waypoint_details;
    }

    private boolean isStored() {
        // Search results and waypoints with a LID of 0 or below have no stored record, so edits to
        // them are only shown, never saved.
        return waypoint.getLID() > 0 && waypoint.waypointType != WaypointType.SEARCH;
    }

    private WaypointCache createCache() {
        // Route waypoints live in the route cache, and every other type lives in the normal
        // waypoint cache.
        return waypoint.waypointType == WaypointType.ROUTE ? userData.createRouteWaypointCache() : userData.createWaypointCache();
    }

    /** Looks up the address of a waypoint that has none; the rows are rebuilt when one is found. */
    private void fetchAddress(Activity activity) {
        // Skips folders, waypoints that already have an address, and positions that WGSPoint
        // rejects.
        if (waypoint.isFolder() || waypoint.getFormattedAddressOnSingleLine() != null || !WGSPoint.isValid(waypoint.getPositionWGS())) {
            return;
        }
        new ReverseGeocoder(activity).reverseGeocode(waypoint.getPositionWGS(), address -> {
            Waypoint found = address == null ? null : AddressProcessor.getWaypoint(address);
            // A result without a single-line address is dropped, so the waypoint is not changed.
            if (found == null || found.getFormattedAddressOnSingleLine() == null) {
                return;
            }
            waypoint.insertAddressPropertiesOfWaypoint(found);
            // Only shows the address. A stored waypoint is not saved here, so the address is
            // written only by a later changed(true).
            changed(false);
        });
    }

    /** Saves a stored waypoint, updates it on the main map and tells the listener. */
    private void changed(boolean save) {
        // A failed save shows a toast, but the map and the listener are still updated with the
        // edited waypoint.
        if (save && isStored()) {
            try (WaypointCache cache = createCache()) {
                cache.saveItem(waypoint);
            } catch (Exception e) {
                toast(R.string.general_UnknownError);
            }
        }
        // reload only replaces a waypoint already shown on the main map, so an edit never loads a
        // waypoint that was not shown.
        if (mainMapViewManager != null) {
            mainMapViewManager.getWaypointManager().reload(waypoint, false);
        }
        if (listener != null) {
            listener.reloadAllData(waypoint);
        }
    }

    public void load() {
        mainMapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);
    }

    public void unload() {
        mainMapViewManager.getWaypointManager().removeWaypoint(waypoint, true);
    }

    public void saveWaypointIfItIsNotSaved() {
        if (isStored()) {
            return;
        }
        // Saves a copy turned into a NORMAL waypoint in the normal waypoint cache. The handler
        // switches to the copy only after saveItem succeeds.
        Waypoint copy = new Waypoint(waypoint);
        copy.waypointType = WaypointType.NORMAL;
        try (WaypointCache cache = userData.createWaypointCache()) {
            cache.saveItem(copy);
            waypoint = copy;
            // False, because the copy has just been saved.
            changed(false);
        } catch (Exception e) {
            toast(R.string.general_UnknownError);
        }
    }

    public void remove() {
        if (parentActivity == null) {
            return;
        }
        new AlertDialog.Builder(parentActivity)
                .setMessage(R.string.waypointDetails_removeWarning)
                .setNegativeButton(R.string.general_Cancel, null)
                .setPositiveButton(R.string.general_Remove, (d, w) -> removeConfirmed())
                .show();
    }

    private void removeConfirmed() {
        // If deleting a stored waypoint fails, the method stops here, and the waypoint stays on
        // the map and in the listener's view.
        if (isStored()) {
            try (WaypointCache cache = createCache()) {
                cache.removeItemWithLID(waypoint.getLID(), true);
            } catch (Exception e) {
                toast(R.string.general_UnknownError);
                return;
            }
        }
        // Unstored waypoints are only taken off the main map, since they have no record to delete.
        mainMapViewManager.getWaypointManager().removeWaypoint(waypoint, true);
        if (listener != null) {
            listener.didRemoveCurrentWaypoint(waypoint);
        }
    }

    public void editText() {
        if (parentActivity == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(parentActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText title = new EditText(parentActivity);
        title.setHint(R.string.general_Title);
        title.setText(waypoint.getTitle());
        EditText description = new EditText(parentActivity);
        description.setHint(R.string.general_Description);
        description.setText(waypoint.getDescription());
        layout.addView(title);
        layout.addView(description);
        new AlertDialog.Builder(parentActivity)
                .setTitle(R.string.folderItemDetails_editText)
                .setView(layout)
                .setNegativeButton(R.string.general_Cancel, null)
                .setPositiveButton(R.string.general_Save, (d, w) -> {
                    // Empty fields are saved as empty strings, not null.
                    waypoint.setTitle(title.getText().toString());
                    waypoint.setDescription(description.getText().toString());
                    changed(true);
                })
                .show();
    }

    public void editPhotos() {
        if (parentActivity == null) {
            return;
        }
        Intent intent = new Intent(parentActivity, SlideShowActivity.class);
        // The slide show stores its own photo changes, so its result is only shown again through
        // changed(false).
        intent.putStringArrayListExtra(SlideShowActivity.INTENT_KEY_IMAGE_PATHS, new ArrayList<>(waypoint.getImagePaths()));
        intent.putExtra(SlideShowActivity.INTENT_KEY_WAYPOINT, waypoint);
        intent.putExtra(SlideShowActivity.INTENT_KEY_EDIT_MODUS, true);
        parentActivity.startActivityForResult(intent, SLIDE_SHOW_REQUEST);
    }

    /** Takes decimal degrees, degrees and minutes, or degrees, minutes and seconds. */
    public void editCoordinate() {
        if (parentActivity == null) {
            return;
        }
        EditText input = new EditText(parentActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The field is only prefilled when the current position is valid. Otherwise it starts
        // empty.
        if (WGSPoint.isValid(waypoint.getPositionWGS())) {
            input.setText(nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates.formatDecimal(waypoint.getPositionWGS()));
        }
        new AlertDialog.Builder(parentActivity)
                .setTitle(R.string.waypointDetails_editCoordinate)
                .setView(input)
                .setNegativeButton(R.string.general_Cancel, null)
                .setPositiveButton(R.string.general_Save, (d, w) -> {
                    DBPoint point = parseCoordinate(input.getText().toString());
                    if (point == null) {
                        toast(R.string.waypointDetails_invalidCoordinate);
                        return;
                    }
                    // Invalid text shows a toast and the dialog still closes, leaving the waypoint
                    // unchanged.
                    waypoint.setPositionWGS(point);
                    // The true position belonged to the old location, so it is cleared rather than
                    // left pointing elsewhere.
                    waypoint.setTruePosition(null);
                    changed(true);
                })
                .show();
    }

    static DBPoint parseCoordinate(String text) {
        // All three parsers run on the same prepared text before any candidate is checked.
        String prepared = CoordinatesParser.prepareForParsing(text);
        // The order decides between readings: decimal, then degrees and minutes, then degrees,
        // minutes and seconds. The first candidate that WGSPoint accepts wins, even if a later
        // format would also fit.
        for (FList<DBPoint> candidates : new FList<FList<DBPoint>>() {{
            add(CoordinatesParser.parseWGSdec(prepared));
            add(CoordinatesParser.parseWGSdm(prepared));
            add(CoordinatesParser.parseWGSdms(prepared));
        }}) {
            // A parser that returns null is skipped, and the result is null when no list has a
            // valid candidate.
            if (candidates != null) {
                for (DBPoint candidate : candidates) {
                    if (WGSPoint.isValid(candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public void moveOnMap() {
        if (parentActivity == null || !WGSPoint.isValid(waypoint.getPositionWGS())) {
            return;
        }
        // Passes the details map's base layer ID and scale, so the move screen opens on the same
        // map at the same zoom.
        MoveWaypointActivity.startWithActivity(parentActivity, MOVE_WAYPOINT_REQUEST, waypoint,
                detailsMapViewManager.getBaseLayerManager().getBaseLayerMapID(),
                detailsMapViewManager.getBaseLayerManager().getMapView().getScale());
    }

    public void changeIcon() {
        if (parentActivity == null) {
            return;
        }
        WaypointStyleListActivityParameters parameters = new WaypointStyleListActivityParameters();
        parameters.selectInitialStyleID = true;
        parameters.initiallySelectedStyleID = waypoint.styleID;
        // Starts the style list in the folder of the waypoint's current style, with that style
        // selected.
        parameters.initialFolderLID = mainMapViewManager.getWaypointManager().getWaypointStyleResolver().getStyle(waypoint.styleID).parentLID;
        WaypointStyleListActivity.startFromActivity(parentActivity, mainMapViewManager, parameters);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the title, the position and the true position are taken from the moved waypoint.
        // Other fields keep the handler's values.
        if (requestCode == MOVE_WAYPOINT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Waypoint moved = data.getParcelableExtra(MoveWaypointActivity.WAYPOINT_RESULT_KEY);
            if (moved != null) {
                waypoint.setTitle(moved.getTitle());
                waypoint.setPositionWGS(moved.getPositionWGS());
                waypoint.setTruePosition(moved.getTruePosition());
                changed(true);
            }
            return;
        }
        // Refreshes for any result code, because the slide show may have stored changes before it
        // closed.
        if (requestCode == SLIDE_SHOW_REQUEST) {
            // the slide show stores photo changes itself; show them
            changed(false);
            return;
        }
        // A move result that is cancelled or has no data also reaches this call, which turns a
        // result into the chosen style or null.
        WaypointStyleListActivity.Result result = WaypointStyleListActivity.processResult(requestCode, resultCode, data);
        if (result != null) {
            waypoint.styleID = result.selectedStyleID;
            changed(true);
        }
    }

    /**
     * Without a parent activity, the message is dropped silently.
     */
    private void toast(int stringID) {
        if (parentActivity != null) {
            Toast.makeText(parentActivity, stringID, Toast.LENGTH_SHORT).show();
        }
    }
}
