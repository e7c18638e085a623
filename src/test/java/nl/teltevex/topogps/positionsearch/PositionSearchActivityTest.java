package nl.teltevex.topogps.positionsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

@RunWith(RobolectricTestRunner.class)
public class PositionSearchActivityTest {

    /** Typed coordinates give a result; tapping it centres the map there and closes the screen. */
    @Test
    public void enteredCoordinatesAreShownOnTheMap() {
        ArrayList<Integer> tabs = new ArrayList<>();
        tabs.add(PositionSearchActivity.TAB_ENTER_COORDINATES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionSearchActivity.class).putIntegerArrayListExtra("tabIDs", tabs);
        PositionSearchActivity activity = Robolectric.buildActivity(PositionSearchActivity.class, intent).setup().get();

        ViewGroup root = activity.findViewById(android.R.id.content);
        find(root, EditText.class).setText("52.1552N 5.3872E");
        find(root, Button.class).performClick();
        ListView results = find(root, ListView.class);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        DBPoint center = TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter();
        assertEquals(52.1552, center.x, 0.001);
        assertEquals(5.3872, center.y, 0.001);
    }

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
