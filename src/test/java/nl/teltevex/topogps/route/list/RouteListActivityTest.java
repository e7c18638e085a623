/*
 * Checks the route list's folder browsing and its length filter. One folder and two routes are
 * saved, with one route inside the folder. The activity is opened with filter saving off, and a
 * tap on the first row opens the folder. A second activity, with the filter on and a 10 km
 * minimum, is then checked. titles waits for the list to load, lays it out and reads each visible
 * row's title.
 */
package nl.teltevex.topogps.route.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;

/** Browses the route list: folders first, a tap opens a folder; with the filter on only matching routes. */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    /** A new process: no routes of an earlier test's app instance. */
    @Before
    public void startNewProcess() {
        ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null);
    }

    /**
     * Idles the main looper 100 times with 10 ms sleeps, about a second, and reads the list only
     * after this fixed wait.
     */
    private static FList<String> titles(RouteListActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.route_list_recycler_view);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create the child views
        // read below, so only laid-out rows are returned.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        FList<String> titles = new FList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.filter_list_row_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The length is in km, and a null parent leaves the route at the top level.
     */
    private static Route route(String title, double lengthInKM, Route parent, boolean folder) {
        Route route = new Route(true);
        route.setTitle(title);
        route.setFolder(folder);
        route.setLength(lengthInKM);
        if (parent != null) {
            route.setUniqueParentID(parent.getUniqueID());
        }
        return route;
    }

    @Test
    public void browsesFoldersAndFiltersByLength() throws Exception {
        Route folder = route("Holidays", 0, null, true);
        try (RouteMetadataCache cache = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getUserData().createRouteMetadataCache()) {
            cache.saveItem(route("Short", 3, null, false));
            cache.saveItem(folder);
            cache.saveItem(route("Long", 40, folder, false));
        }
        RouteListActivityParameters parameters = new RouteListActivityParameters();
        parameters.saveFilter = false;
        Intent intent = new Intent().putExtra("pars", parameters);
        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        FList<String> top = titles(activity);
        // The folder comes first, and its title is followed by a right-pointing angle mark.
        assertEquals("Holidays \u203A", top.get(0));
        assertTrue(top.contains("Short"));
        // Long sits inside the folder, so the top level holds only two rows.
        assertEquals(2, top.size());

        RecyclerView list = activity.findViewById(R.id.route_list_recycler_view);
        // A down event and an up event 20 ms apart, 5 px below the first row's top, make a tap on
        // the folder row.
        float y = list.getChildAt(0).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(new FList<>(java.util.Collections.singletonList("Long")), titles(activity));

        // The same parameters, now with the filter on and a 10 km minimum, go to a new activity.
        parameters.initialFilterState = FilterState.ENABLED;
        parameters.filterParameters.minimumLengthInKm = 10;
        RouteListActivity filtered = Robolectric.buildActivity(RouteListActivity.class, new Intent().putExtra("pars", parameters)).setup().get();
        // Short, at 3 km, fails the minimum. Long, at 40 km, is listed even though it sits in the
        // folder.
        assertEquals(new FList<>(java.util.Collections.singletonList("Long")), titles(filtered));
    }
}
