/*
 * Shows a form for adding a waypoint at a coordinate passed in through intent extras. The static
 * start method packs a WGS point and an optional position in a projected system into the intent,
 * and onCreate reads them back. If the WGS point is missing or invalid, onCreate finishes right
 * away. Otherwise it builds an AddWaypointHandler whose rows fill the table adapter. Resume, state
 * saving, activity results and destroy are forwarded to the handler, each behind a null check
 * because the handler stays null when onCreate ended early. OK closes the screen only when the
 * handler reports a successful save.
 */
package nl.teltevex.topogps.waypoint.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;

public class AddWaypointActivity extends NTableRowActivity implements CancelOkActionBarListener{

    public static final String INTENT_KEY_LAT = "lat";
    public static final String INTENT_KEY_LON = "lon";

    /**
     * The three true-coordinate keys are written together, and only when start receives a non-null
     * true coordinate.
     */
    public static final String INTENT_KEY_SRS_ID = "srs_id";
    public static final String INTENT_KEY_RD_X = "rd_x";
    public static final String INTENT_KEY_RD_Y = "rd_y";

    /**
     * Stays null when the intent has no valid WGS point, which is why every lifecycle method below
     * checks it first.
     */
    private AddWaypointHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ACTION BAR

        final String cancelTitle = gs(R.string.general_Cancel);
        final String okTitle = gs(R.string.addWaypoint_add_waypoint);

        new CancelOkActionBar(this).setup(this.getDelegate().getSupportActionBar(), this, cancelTitle, okTitle);

        // HANDLER

        DBPoint wgs = getWGS(getIntent());
        // Without a valid point there is nothing to place, so the screen closes before any handler
        // or row exists; the return keeps the rest of onCreate from running.
        if (wgs==null){
            finish();
            return;
        }
        // The true position may be null here; the handler then builds waypoints without one.
        handler = new AddWaypointHandler(this, wgs, getTruePosition(getIntent()), TopoGPSApp.getInstance(this).getMapViewManager());
        handler.setParentActivity(this);
        handler.setState(this, savedInstanceState);

        adapter.getItems().addAll(handler.getRows());
        adapter.setAllEnabled(true);


        getListView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            handler.onResume();
        }
    }


    /** Retrieves WGS Point from Intent */
    private DBPoint getWGS(Intent intent){
        if (intent == null) {
            return null;
        }

        // The NaN defaults make a missing extra fail the validity check below instead of yielding
        // a point at 0,0.
        double lat = intent.getDoubleExtra(INTENT_KEY_LAT, Double.NaN);
        double lon = intent.getDoubleExtra(INTENT_KEY_LON, Double.NaN);

        DBPoint wgs = new DBPoint(lat, lon);
        if (!WGSPoint.isValid(wgs)){
            return null;
        }
        return wgs;
    }

    /** Retrieves position in true coordinate system */
    private GPoint getTruePosition(Intent intent){
        if (intent == null){
            return null;
        }

        // The -1 and NaN defaults turn any missing extra into a null result, so a partly filled
        // intent gives no true position at all.
        int intentSRSId = intent.getIntExtra(INTENT_KEY_SRS_ID, -1);
        double intentX = intent.getDoubleExtra(INTENT_KEY_RD_X, Double.NaN);
        double intentY = intent.getDoubleExtra(INTENT_KEY_RD_Y, Double.NaN);
        ProjectionID projectionID = ProjectionID.withRawValue(intentSRSId);

        if (projectionID == null || Double.isNaN(intentX) || Double.isNaN(intentY)){
            return null;
        }

        return new GPoint(new DBPoint(intentX, intentY), projectionID);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (handler!=null) {
            handler.saveState(outState);
        }
    }

    @Override
    public void didPressOk() {
        // When saving fails the screen stays open, so the user's input is kept.
        if (handler!=null && handler.saveAndAddToMainMap(this)){
            finish();
        }
    }

    @Override
    public void didPressCancel() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (handler!=null){
            handler.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * wgsPoint must be non-null. Its x goes under the lat key and its y under the lon key, and
     * getWGS rebuilds DBPoint(lat, lon), so x and y come back in the same order.
     */
    public static void start(Activity context, DBPoint wgsPoint, GPoint trueCoordinate){
        Intent i = new Intent(context, AddWaypointActivity.class);
        i.putExtra(AddWaypointActivity.INTENT_KEY_LAT, wgsPoint.x);
        i.putExtra(AddWaypointActivity.INTENT_KEY_LON, wgsPoint.y);
        if (trueCoordinate!=null){
            i.putExtra(AddWaypointActivity.INTENT_KEY_RD_X, trueCoordinate.point.x);
            i.putExtra(AddWaypointActivity.INTENT_KEY_RD_Y, trueCoordinate.point.y);
            i.putExtra(AddWaypointActivity.INTENT_KEY_SRS_ID, trueCoordinate.srsID.getRawValue());
        }
        context.startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler!=null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
