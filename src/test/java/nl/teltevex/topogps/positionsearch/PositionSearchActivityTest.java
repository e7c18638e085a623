/*
 * Drives the position search screen through its coordinate entry tab: it types text into the
 * field, presses the search button and reads the result list back. Each test starts from fresh
 * process state. The main screen is built before the search screen, because picking a result moves
 * the app's map view, whose centre is checked at the end. Picking a result finishes the search
 * screen and centres the map on that position.
 */
package nl.teltevex.topogps.positionsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

@RunWith(RobolectricTestRunner.class)
public class PositionSearchActivityTest {

    /**
     * Resets process-wide state so that nothing from an earlier test, such as the app instance or
     * its map view, carries over.
     */
    @Before
    public void startNewProcess() {
        TestProcess.startNew();
    }

    /** National grid coordinates, named by their system, are read by that system first; a lone number reads as nothing. */
    @Test
    public void projectedCoordinatesAreReadInTheNamedSystem() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<Integer> tabs = new ArrayList<>();
        tabs.add(PositionSearchActivity.TAB_ENTER_COORDINATES);
        // Only the coordinate entry tab is requested, so the first EditText, Button and ListView
        // found in the layout belong to that tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionSearchActivity.class).putIntegerArrayListExtra("tabIDs", tabs);
        PositionSearchActivity activity = Robolectric.buildActivity(PositionSearchActivity.class, intent).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        ListView results = find(root, ListView.class);

        search(root, "RD 121297 487373");
        // A named RD pair yields three readings, and the RD reading is listed first.
        assertEquals(3, results.getAdapter().getCount());
        assertTrue(results.getAdapter().getItem(0).toString().startsWith("RD "));
        search(root, "RD 121297");
        // A single number gives one row holding the no-results message in place of a result.
        assertEquals(activity.getString(R.string.positionSearch_noResults), results.getAdapter().getItem(0));
        search(root, "LV95 2600672 1199655");
        assertEquals(1, results.getAdapter().getCount());
        // Picking the only LV95 reading, at position 0, finishes the screen and centres the map
        // near 46.948 N, 7.447 E.
        results.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        DBPoint center = TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter();
        assertEquals(46.948, center.x, 0.001);
        assertEquals(7.447, center.y, 0.001);
    }

    /**
     * The text is set before the click, so the search reads the new input rather than the previous
     * query.
     */
    private static void search(ViewGroup root, String text) {
        find(root, EditText.class).setText(text);
        find(root, Button.class).performClick();
    }

    /**
     * Depth-first search in child order: it returns the view itself if it matches, else the first
     * match among its descendants, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
