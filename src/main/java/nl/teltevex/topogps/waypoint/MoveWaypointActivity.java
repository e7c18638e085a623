/*
 * Lets the user drag a marker to a new position for a waypoint and hands back a new Waypoint with
 * that position. startWithActivity packs the waypoint, a raw map ID and a scale into the intent,
 * and onCreate reads them back. onCreate closes the screen at once if the waypoint or its position
 * is missing. Otherwise it builds the map handler, registers as its listener and fills the table
 * with a description row, a map row and a coordinate row. Marker moves refresh the coordinate row,
 * and Save returns the result under WAYPOINT_RESULT_KEY.
 */
package nl.teltevex.topogps.waypoint;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.CoordinateRows;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleDescriptionRow;
import nl.teltevex.topogps.table.newtable.NViewRow;
import nl.teltevex.topogps.tools.StringTools;

public class MoveWaypointActivity extends NTableRowActivity implements CancelOkActionBarListener, MovableMarkerMapViewHandler.Listener{

    // Activity result extras
    public static final String WAYPOINT_RESULT_KEY = "wpresult";      // Waypoint


    // Activity start extras
    private final static String INTENT_KEY_WAYPOINT = "inwp";               // Waypoint
    /**
     * Read in onCreate with -1 as the value used when the extra is absent.
     */
    private final static String INTENT_KEY_MAP_ID = "mapID";                // int
    /**
     * Read in onCreate with 0.5 as the value used when the extra is absent.
     */
    private final static String INTENT_KEY_INITIAL_SCALE = "scale";         // double


    private NViewRow mapViewRow;
    /**
     * Stays null when onCreate finishes early, so the later callbacks check it before use.
     */
    private MovableMarkerMapViewHandler mapViewHandler;
    /**
     * Null until addCoordinateRow runs, and stays null if that method returns early.
     */
    private CoordinateRows coordinateRows;
    private Waypoint waypoint;


    // Activity events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // Setup action bar
        CancelOkActionBar cancelOkActionBar = new CancelOkActionBar(this);
        cancelOkActionBar.setup(
                getDelegate().getSupportActionBar(), this,
                resources.getString(R.string.general_Cancel), resources.getString(R.string.general_Save));

        // Get waypoint from the intent
        Intent activityIntent = getIntent();

        // Restored through Waypoint.CREATOR, so this is a separate object from the caller's
        // waypoint.
        waypoint = activityIntent.getParcelableExtra(INTENT_KEY_WAYPOINT);

        // Without a waypoint there is nothing to move, and no result is set, so the caller gets
        // RESULT_CANCELED.
        if (waypoint == null) {
            // Waypoint not found: close this activity
            finish();
            return;
        }

        // Initial position in the Waypoint
        DBPoint initialPositionWGS = waypoint.getPositionWGS();

        // initialPositionWGS must not be null;
        if (initialPositionWGS == null) {
            // Point is null. Close this activity
            finish();
            return;
        }

        // Suggested map for the initial position
        MapID suggestedMapID = app.getMapViewManager().getBaseLayerManager().getMapSuggestor().suggestedMapID(initialPositionWGS);

        double initialScale = activityIntent.getDoubleExtra(INTENT_KEY_INITIAL_SCALE, 0.5);
        // The suggested map for the initial position is passed together with the stored raw ID,
        // which is -1 when startWithActivity was not used.
        MapID mapID = MapID.createWithInt(activityIntent.getIntExtra(INTENT_KEY_MAP_ID, -1), suggestedMapID);

        // Create mapViewHandler
        mapViewHandler = new MovableMarkerMapViewHandler(this, mapID, app.getMapViewManager().getBaseLayerManager().getMapView().getGridLayerGridID(), initialPositionWGS, waypoint.getTruePosition(), new FullMapAccess(this, app.getMapAccess()), app.getMapBoundaries());

        // The layout is set before the listener is attached and before the map view is put into a
        // row.
        mapViewHandler.setInitialLayout(initialScale);

        // Start listening to events of the mapViewHandler
        mapViewHandler.setListener(this);

        // Fill list with table rows.
        addDescriptionRow();
        // Both row helpers need mapViewHandler, so they must run after it is created; the call
        // order also sets the on-screen order of the rows.
        addMapViewRow();
        addCoordinateRow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void didPressCancel() {
        finish();
    }

    public void didMoveMovableMarker(DBPoint positionWGS, GPoint truePosition) {
        // A move can arrive before the coordinate row exists or after it was skipped.
        if (coordinateRows == null) {
            return;
        }

        coordinateRows.updatePosition(positionWGS, truePosition);
    }

    public void didPressOk() {
        // Present the final position of the marker to the waypoint-calling object.

        DBPoint newPositionWGS;

        // Both guards cover the case where onCreate called finish before setting up these fields.
        if (mapViewHandler == null) {
            return;
        }

        if (waypoint == null) {
            return;
        }

        newPositionWGS = mapViewHandler.getPositionWGS();
        GPoint newTruePosition = mapViewHandler.getTruePosition();

        // With an invalid position, setResult is never called, so the activity still finishes but
        // the caller sees RESULT_CANCELED.
        if (WGSPoint.isValid(newPositionWGS)) {
            // Also adapt the title of the waypoint

            Waypoint outputWaypoint = new Waypoint();
            String wpTitle = waypoint.getTitle();

            // The original title is kept unless a non-empty suggestion replaces it; any exception
            // while suggesting also leaves the original title.
            outputWaypoint.setTitle(wpTitle);               // Default
            if (wpTitle != null) {
                try {
                    String suggestedTitle =
                            DisplayCoordinates.getInstance().suggestedTitle(wpTitle, newPositionWGS, newTruePosition);

                    if (!StringTools.isNullOrEmpty(suggestedTitle)) {
                        outputWaypoint.setTitle(suggestedTitle);       // Suggested title
                    }
                } catch (Exception e) {
                    ;
                }
            }

            outputWaypoint.setPositionWGS(newPositionWGS);
            outputWaypoint.setTruePosition(newTruePosition);

            Intent returnIntent = new Intent();
            // Waypoint is Parcelable, so it travels through writeToParcel and its CREATOR.
            returnIntent.putExtra(WAYPOINT_RESULT_KEY, outputWaypoint);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }


    // UI helpers

    private void addDescriptionRow() {
        // Add a description row

        Resources res = this.getResources();
        String title = res.getString(R.string.moveWaypoint_title);
        String description = res.getString(R.string.moveWaypoint_desc);

        NTitleDescriptionRow descriptionRow = new NTitleDescriptionRow(this, title, 0);
        descriptionRow.setDescription(description);
        adapter.getItems().add(descriptionRow);
    }

    private void addMapViewRow() {
        // Add a row for the map view.

        if (mapViewHandler == null) {
            return;
        }

        mapViewRow = new NViewRow(this, false, 0);

        View mapView = mapViewHandler.getMapViewManager().getMapViewContainer();

        mapViewRow.addView(mapView, 300);

        adapter.getItems().add(mapViewRow);
    }

    private void addCoordinateRow() {
        // Add a position row to the table

        if (mapViewHandler == null) {
            return;
        }

        if (waypoint == null) {
            return;
        }

        coordinateRows = new CoordinateRows(this, mapViewHandler.getMapViewManager(), 0);

        DBPoint positionWGS =  waypoint.getPositionWGS();

        // Only a valid starting position is shown; otherwise the coordinate row is added without
        // one and waits for a marker move.
        if (WGSPoint.isValid(positionWGS)) {
            coordinateRows.updatePosition(positionWGS, waypoint.getTruePosition());
        }

        adapter.getItems().add(coordinateRows.getRow());
    }

    // Static helpers

    public static void startWithActivity(Activity callingActivity, int requestCode, Waypoint inputWaypoint, MapID initialMapID, double initialScale) {
        // The map ID is stored as its raw int because onCreate reads it with getIntExtra. The
        // caller receives the moved waypoint in onActivityResult under WAYPOINT_RESULT_KEY with
        // the same requestCode.
        Intent intent = new Intent(callingActivity, MoveWaypointActivity.class);
        intent.putExtra(INTENT_KEY_WAYPOINT, inputWaypoint);
        intent.putExtra(INTENT_KEY_MAP_ID, initialMapID.getRawValue());
        intent.putExtra(INTENT_KEY_INITIAL_SCALE, initialScale);
        callingActivity.startActivityForResult(intent, requestCode);
    }
}
