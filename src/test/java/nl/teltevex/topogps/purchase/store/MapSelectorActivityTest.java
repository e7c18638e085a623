/*
 * Checks the map selector's two outcomes for a tapped map: a map without access opens its buy
 * page, and a map with access becomes the base layer and closes the selector. The app singleton is
 * cleared first, and then OSM alone is given access. Rows are found by title through the list's
 * own adapter, and clicking them runs the selector's own handlers.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapSelectorActivityTest {

    /** The row of the list with that title, bound like the list binds it. */
    private static View row(RecyclerView list, String title) {
        // Creates and binds a fresh view holder for each position in turn, and returns the first
        // one whose title matches exactly, or null when no row has that title. The holders are
        // never attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView titleView = holder.itemView.findViewById(R.id.map_folder_item_title);
            if (titleView != null && title.equals(titleView.getText().toString())) return holder.itemView;
        }
        return null;
    }

    @Test
    public void aMapNotBoughtOpensItsBuyPageAndABoughtOneOpensOnTheMap() {
        // A fresh install: no app instance (and so no access) left over from an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null);
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        // OSM is given access so that its row takes the open-on-map path rather than the buy path.
        app.getMapAccess().giveAccess(MapID.OSM);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The selector opens around (52.3728, 4.8936) with the app's map view manager, and its
        // intent is taken from the launching activity's shadow.
        MapSelectorActivity.start(main, app.getMapViewManager(), new DBPoint(52.3728, 4.8936), null);
        MapSelectorActivity selector = Robolectric.buildActivity(MapSelectorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = selector.findViewById(R.id.section_list_recycler_view);

        View netherlands = row(list, "Netherlands topo");
        assertNotNull(netherlands);
        // Without access, clicking the row starts MapBuyActivity, and the parameters in that
        // intent name NL_TOPO.
        netherlands.performClick();
        Intent buy = shadowOf(selector).getNextStartedActivity();
        assertEquals(MapBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(MapID.NL_TOPO, MapBuyActivityParameters.createFromIntent(buy).getMapID());

        // With access, the click sets OSM as the base layer on the map view manager passed to
        // start, and finishes the selector.
        row(list, "OpenStreetMap").performClick();
        assertEquals(MapID.OSM, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
        assertTrue(selector.isFinishing());
    }
}
