/*
 * Drives the whole app in Robolectric. MainActivity is set up in a new test process, two waypoints
 * are saved and added to the map, and a simulated GPS fix is delivered. A tap at the map centre
 * over one waypoint then opens its details activity, and the plan and remove actions there are
 * checked against the waypoint manager's count and the map's markers. The main looper is idled
 * after the location fix and after the removal dialog, so work they post runs before the
 * assertions that follow.
 */
package nl.teltevex.topogps.waypoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.table.newtable.NPlanRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;

/** A waypoint on the main map, planned to from its details and then removed: it shows once, and then not at all. */
@RunWith(RobolectricTestRunner.class)
public class WaypointOnMainMapTest {

    @Before
    public void startNewProcess() {
        TestProcess.startNew();
    }

    @Test
    public void plannedWaypointShowsOnceAndRemoveTakesItOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is set up, which comes on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopoGPSApp app = TopoGPSApp.getInstance(main);
        MapViewManager mapViewManager = app.getMapViewManager();
        Waypoint mill = new Waypoint(new DBPoint(52.0, 5.0), "Mill");
        Waypoint bridge = new Waypoint(new DBPoint(52.1, 5.1), "Bridge");
        // Saved before they are handed to the waypoint manager, so each has a LID; the final
        // assertion compares LIDs.
        try (WaypointCache cache = app.getUserData().createWaypointCache()) {
            cache.saveItem(mill);
            cache.saveItem(bridge);
        }
        WaypointManager waypointManager = mapViewManager.getWaypointManager();
        waypointManager.addWaypoints(new FList<>(Arrays.asList(mill, bridge)), false);

        // A fix 0.01 degree north and east of the mill, stamped with the current wall-clock and
        // elapsed-realtime times.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.01);
        location.setLongitude(5.01);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs whatever the simulated location posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the mill opens its details.
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        // Centring the map on the mill puts it under the screen centre, so a tap at the centre
        // hits it; onTap is given that point twice.
        mapView.setWGSCenter(mill.getPositionWGS());
        Point center = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        mapViewManager.onTap(center, center);
        // The tap only records an intent to start the details activity, so the activity is built
        // here from that intent.
        WaypointDetailsActivity details = Robolectric.buildActivity(WaypointDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();


        ListView list = details.getListView();
        NPlanRow planRow = null;
        // The plan row is found by type rather than by index; if there are several, the last one
        // wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NPlanRow) planRow = (NPlanRow) list.getAdapter().getItem(i);
        }
        planRow.getPlanButton().performClick();
        // After planning, both the manager and the marker manager still count two, so the planned
        // waypoint is not added a second time.
        assertEquals(2, waypointManager.getCount());
        assertEquals(2, mapView.getMarkerManager().getMarkers().size());

        shadowOf(details).clickMenuItem(R.id.waypoint_details_remove);
        // Confirms the remove dialog; the idle that follows lets the removal reach the map before
        // the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the bridge's LID remains among NORMAL waypoints, and one marker is left.
        assertEquals(Arrays.asList(bridge.getLID()), waypointManager.getLoadedWaypointLIDs(WaypointType.NORMAL));
        assertEquals(1, mapView.getMarkerManager().getMarkers().size());
    }
}
