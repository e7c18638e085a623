package nl.teltevex.topogps.main.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void pagesStepForwardAndBackWithTheButtons() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourActivity.class);
        intent.putExtra("mapID", MapID.NL_TOPO.getRawValue());
        TourActivity activity = Robolectric.buildActivity(TourActivity.class, intent).setup().get();
        String gps = RuntimeEnvironment.getApplication().getString(R.string.tour_gps_title);
        String route = RuntimeEnvironment.getApplication().getString(R.string.tour_route_title);

        TextView title = activity.findViewById(R.id.tour_title);
        assertEquals(gps, title.getText().toString());
        assertFalse(activity.findViewById(R.id.tour_previous_button).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.tour_description)).getText().toString().startsWith("\u2713 "));

        activity.findViewById(R.id.tour_next_button).performClick();
        assertEquals(route, title.getText().toString());
        assertTrue(activity.findViewById(R.id.tour_previous_button).isEnabled());
        activity.findViewById(R.id.tour_previous_button).performClick();
        assertEquals(gps, title.getText().toString());
    }

    @Test
    public void unknownMapClosesTheTour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourActivity.class);
        intent.putExtra("mapID", -777);
        assertTrue(Robolectric.buildActivity(TourActivity.class, intent).setup().get().isFinishing());
    }
}
