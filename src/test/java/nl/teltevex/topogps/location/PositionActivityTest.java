/*
 * Grants fine location, opens PositionActivity, injects one GPS location through the shadow
 * LocationManager and presses the save menu item. The activity is then expected to finish, and the
 * newest waypoint in the app's waypoint manager must carry the injected coordinates and accuracy
 * and have been given a positive LID.
 */
package nl.teltevex.topogps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

    @Test
    public void savesTheCurrentFixAsAWaypointOnTheMainMap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PositionActivity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.1);
        location.setLongitude(5.1);
        location.setAltitude(20);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        // Both timestamps come from the current clocks, so the location is as recent as the test
        // can make it.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        // Delivery of the simulated location goes through the main looper; without idling, the
        // activity would have nothing to save when the menu is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.current_position_save);

        assertTrue(activity.isFinishing());
        FList<Waypoint> waypoints = TopoGPSApp.getInstance(app).getMapViewManager().getWaypointManager().getWaypoints();
        // The saved waypoint is taken as the last entry in the list.
        Waypoint saved = waypoints.get(waypoints.size() - 1);
        // In getPositionWGS the x coordinate holds latitude and y holds longitude.
        assertEquals(52.1, saved.getPositionWGS().x, 1e-9);
        assertEquals(5.1, saved.getPositionWGS().y, 1e-9);
        // The waypoint's horizontal accuracy equals the 8 m accuracy of the location.
        assertEquals(8.0, saved.getHoriziontalAccuracyParallelToDirection(), 1e-9);
        assertTrue(saved.getLID() > 0);
    }
}
