/*
 * Checks WaypointDetailsActivity end to end. start is called from a plain activity, the intent it
 * starts is captured, and the details activity is built from it. The texts of every list row are
 * flattened into one string to check what is shown. The bottom bar's previous and next items are
 * checked for their enabled state and for appearing as icon buttons, and next is pressed to page
 * to the second waypoint.
 */
package nl.teltevex.topogps.waypoint.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Shows waypoint details and pages through the waypoints with the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class WaypointDetailsActivityTest {

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a bar, so
     * neighbouring texts can be matched as one sequence such as Mill|Old mill|.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String shownTexts(WaypointDetailsActivity activity) {
        ListAdapter adapter = activity.getListView().getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows that would be off screen
            // are included as well.
            collectTexts(adapter.getView(i, null, activity.getListView()), texts);
        }
        return texts.toString();
    }

    @Test
    public void showsTheWaypointAndPagesToTheNext() {
        FList<Waypoint> waypoints = new FList<>();
        waypoints.add(new Waypoint(new DBPoint(52.0, 5.0), "Mill", "Old mill"));
        // The description is null, so the Bridge page is matched on its title alone.
        waypoints.add(new Waypoint(new DBPoint(52.1, 5.1), "Bridge", null));
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        WaypointDetailsActivity.start(starter, waypoints.get(0), waypoints);
        Intent intent = shadowOf(starter).getNextStartedActivity();
        WaypointDetailsActivity activity = Robolectric.buildActivity(WaypointDetailsActivity.class, intent).setup().get();

        assertTrue(shownTexts(activity).contains("Mill|Old mill|"));
        BottomAppBar bar = activity.findViewById(R.id.map_element_details_bottom_bar);
        // Previous is disabled on the first of the two waypoints; after paging, next is disabled
        // on the last.
        assertFalse(bar.getMenu().findItem(R.id.map_element_details_previous).isEnabled());
        // Previous and Next show as icons on the bar, not in an overflow menu.
        ActionMenuView buttons = null;
        // The bar's ActionMenuView child holds the items shown directly on the bar; two children
        // there means both previous and next are visible as buttons.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) buttons = (ActionMenuView) bar.getChildAt(i);
        }
        assertEquals(2, buttons.getChildCount());
        assertNotNull(bar.getMenu().findItem(R.id.map_element_details_next).getIcon());
        bar.getMenu().performIdentifierAction(R.id.map_element_details_next, 0);
        assertTrue(shownTexts(activity).contains("Bridge|"));
        assertFalse(bar.getMenu().findItem(R.id.map_element_details_next).isEnabled());
    }
}
