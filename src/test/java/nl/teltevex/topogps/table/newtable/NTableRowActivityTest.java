/*
 * Builds an NTableRowActivity subclass holding two title rows, a key-value row and a section
 * footer. The test lays its list out at a fixed 480×800 so the rows exist as child views, then
 * checks what the title rows show, the id reported for a tap, and which rows the adapter enables.
 */
package nl.teltevex.topogps.table.newtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class NTableRowActivityTest {

    /** A screen built the way the settings screens build theirs. */
    public static class RowsActivity extends NTableRowActivity {
        /**
         * The starting value is not an id any row is given, so a changed value proves that
         * onListItemClick ran.
         */
        long tappedID = -100;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setActionBarTitle("Units");
            FList<NTableRow> rows = new FList<>();
            // The two title rows differ only in their label, the third boolean and their number.
            // The test expects the check mark to be visible on the first row and invisible on the
            // second.
            rows.add(new NTitleRow(this, "Metric", true, true, 0));
            rows.add(new NTitleRow(this, "Imperial", true, false, 1));
            rows.add(new NKeyValueRow(this, "Altitude", "12 m", 7));
            rows.add(new NSectionFooterRow(this, "Explanation", -1));
            adapter.setItems(rows);
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            tappedID = id;
        }
    }

    @Test
    public void showsTheRowsAndReportsTheTappedRowsID() {
        RowsActivity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        ListView list = activity.getListView();
        // ListView creates its child views only during layout, so without measure and layout
        // getChildCount would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(4, list.getChildCount());
        assertEquals("Imperial", ((TextView) list.getChildAt(1).findViewById(R.id.nrow_title_title)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.nrow_title_check).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.nrow_title_check).getVisibility());

        // The tap goes through the list's item-click path, so the override records the id the
        // adapter gives position 1.
        assertTrue(shadowOf(list).performItemClick(1));
        assertEquals(1, activity.tappedID);

        // Only selectable rows take taps until the adapter is set to all enabled.
        assertTrue(list.getAdapter().isEnabled(0));
        // The footer at position 3 takes no taps until setAllEnabled(true), while the title row at
        // position 0 takes them from the start.
        assertFalse(list.getAdapter().isEnabled(3));
        activity.adapter.setAllEnabled(true);
        assertTrue(list.getAdapter().isEnabled(3));
    }
}
