/*
 * Starts MapLegendActivity from an intent carrying a map's raw ID and zoom level 0. For NL_TOPO
 * the container holds a LocalizedLegendFragment whose scroll view has more than 100 children, and
 * pausing the activity stores the scroll position together with the map in Preferences. A map ID
 * that matches no map makes the activity finish during setup.
 */
package nl.teltevex.topogps.mapinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LegendScrollState;
import nl.teltevex.topogps.mapinfo.legend.LocalizedLegendFragment;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MapLegendActivityTest {

    /**
     * Builds the launch intent with the given raw map ID under "mapID" and zoom level 0 under
     * "zoomLevel".
     */
    private static Intent intent(int mapID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLegendActivity.class);
        intent.putExtra("mapID", mapID);
        intent.putExtra("zoomLevel", 0);
        return intent;
    }

    @Test
    public void mapWithLegendShowsItsSectionsAndKeepsTheScrollPosition() {
        ActivityController<MapLegendActivity> controller = Robolectric.buildActivity(MapLegendActivity.class, intent(MapID.NL_TOPO.getRawValue())).setup();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.map_legend_container);
        assertTrue(fragment instanceof LocalizedLegendFragment);
        ScrollView scrollView = ((LocalizedLegendFragment) fragment).getScrollView();
        // Section titles plus rows of the Dutch legend.
        assertTrue(((ViewGroup) scrollView.getChildAt(0)).getChildCount() > 100);

        // Scrolling before the pause gives the saved state a position to compare; the check reads
        // getScrollY rather than 40, so it holds even if the view clamps the scroll.
        scrollView.scrollTo(0, 40);
        // Pausing is the step expected to write the LegendScrollState, which is then read back
        // through a new Preferences.
        controller.pause();
        LegendScrollState state = new Preferences(RuntimeEnvironment.getApplication()).getLegendScrollState();
        assertEquals(MapID.NL_TOPO, state.getMapID());
        assertEquals(scrollView.getScrollY(), state.getScrollPosition());
    }

    @Test
    public void unknownMapClosesTheScreen() {
        // The test expects -12345 to match no map, so setup ends with the activity finishing.
        MapLegendActivity activity = Robolectric.buildActivity(MapLegendActivity.class, intent(-12345)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
