/*
 * Checks the title that AddWaypointActivity suggests. The helper stores a last-entered title in
 * the preferences, starts the activity at a given latitude, presses OK, and then looks for the
 * newest waypoint in a fresh waypoint cache and in the map's waypoint manager. The test calls the
 * helper three times in one app, so each new waypoint is expected after the previous ones.
 */
package nl.teltevex.topogps.waypoint.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Adds a waypoint at a map position; its title follows on from the last one entered. */
@RunWith(RobolectricTestRunner.class)
public class AddWaypointActivityTest {

    private Waypoint add(String lastTitle, double lat) {
        Context context = RuntimeEnvironment.getApplication();
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        app.getPreferences().setAddWaypointLastEnteredTitle(lastTitle);
        Intent intent = new Intent().putExtra(AddWaypointActivity.INTENT_KEY_LAT, lat).putExtra(AddWaypointActivity.INTENT_KEY_LON, 5.1);
        AddWaypointActivity activity = Robolectric.buildActivity(AddWaypointActivity.class, intent).setup().get();
        activity.didPressOk();
        assertTrue(activity.isFinishing());
        try (WaypointCache cache = app.getUserData().createWaypointCache()) {
            FList<Waypoint> all = cache.fetchAllItems();
            // The last item of fetchAllItems is taken as the one just added. Because each call
            // uses its own latitude, the latitude check catches picking an earlier waypoint.
            Waypoint added = all.get(all.size() - 1);
            assertEquals(lat, added.getPositionWGS().x, 1e-9);
            boolean shown = false;
            for (Waypoint waypoint : app.getMapViewManager().getWaypointManager().getWaypoints()) {
                shown |= waypoint.getLID() == added.getLID();
            }
            assertTrue(shown);
            return added;
        }
    }

    @Test
    public void addsTheWaypointWithTheNextTitle() {
        // The trailing number is incremented and its width kept with leading zeros: WP007 gives
        // WP008, 9 gives 10, and P099 gives P100.
        assertEquals("WP008", add("WP007", 52.0).getTitle());
        assertEquals("10", add("9", 52.1).getTitle());
        assertEquals("P100", add("P099", 52.2).getTitle());
    }
}
