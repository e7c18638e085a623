/*
 * Starts RouteFilterEditActivity under Robolectric with a cycling preset, hands it a
 * current-position result as if from the position search, types two length bounds, presses OK and
 * returns the filter the activity put in its result intent. The activity's own rows are found by
 * walking the list adapter, so the test works on the same views a user would. The single test runs
 * this twice, once with the bounds in order and once reversed, so a reversed range can be compared
 * with the ordered one.
 */
package nl.teltevex.topogps.folder.filter.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.edit.rows.FilterEditSpinnerRow;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.table.newtable.NTableAdapter;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;

/** Edits a route filter: the rows start from the preset, Apply returns what was entered. */
@RunWith(RobolectricTestRunner.class)
public class RouteFilterEditActivityTest {

    private RouteFilterParameters apply(String minimum, String maximum) {
        // Metric units are set before the activity is built, so the typed values 5 and 20 can be
        // checked directly against the km fields of the result.
        new Preferences(RuntimeEnvironment.getApplication()).setFormatSystemOfMeasurement(FormatSystemOfMeasurement.METRIC);
        RouteFilterParameters preset = new RouteFilterParameters();
        preset.routeType = RouteType.CYCLING;
        // The preset travels under the "pars" key; its route type is what the spinner check below
        // expects to see selected.
        Intent intent = new Intent().putExtra("pars", preset);
        ActivityController<RouteFilterEditActivity> controller = Robolectric.buildActivity(RouteFilterEditActivity.class, intent).setup();
        RouteFilterEditActivity activity = controller.get();
        // the position search says: from here
        Intent position = new Intent().putExtra("postabres", new PositionSearchResultItem(
                PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION, activity.getResources()));
        // Request code 0 with RESULT_OK is delivered straight to the activity; the assertion on
        // CURRENT_POSITION later shows this result became the filter's location type.
        activity.onActivityResult(0, Activity.RESULT_OK, position);
        int edits = 0;
        NTableAdapter adapter = (NTableAdapter) activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            NTableRow row = adapter.getItem(i);
            if (row instanceof FilterEditSpinnerRow) {
                // The spinner position is the enum ordinal plus one, so a type with ordinal 2
                // would sit at position 3; a match shows the preset reached the row.
                assertEquals(RouteType.CYCLING.ordinal() + 1, ((FilterEditSpinnerRow) row).getSpinner().getSelectedItemPosition());
            }
            // Length rows are picked by their key text; any other edit row is left untouched.
            if (row instanceof NTitleEditRow && ((NTitleEditRow) row).getKeyTextView().getText().toString().contains("length")) {
                EditText input = ((NTitleEditRow) row).getInputEditText();
                // The counter is read before it is incremented: the first length row gets the
                // minimum (0 == 0), every later one gets the maximum.
                input.setText(edits++ == 0 ? minimum : maximum);
            }
        }
        // Pressing OK is expected to finish the activity; the result is then read from the shadow
        // under FilterEditActivity.INTENT_KEY_RESULT.
        activity.didPressOk();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getParcelableExtra(FilterEditActivity.INTENT_KEY_RESULT);
    }

    @Test
    public void applyReturnsTheEnteredFilterAndDropsAnUnorderedLengthRange() {
        RouteFilterParameters result = apply("5", "20");
        assertEquals(RouteType.CYCLING, result.routeType);
        assertEquals(LocationFilterType.CURRENT_POSITION, result.locationFilterProperties.type);
        assertEquals(5, result.minimumLengthInKm, 1e-9);
        assertEquals(20, result.maximumLengthInKm, 1e-9);

        // With 20 as minimum and 5 as maximum, both bounds come back as NaN, so neither end of the
        // range survives.
        RouteFilterParameters unordered = apply("20", "5");
        assertTrue(Double.isNaN(unordered.minimumLengthInKm));
        assertTrue(Double.isNaN(unordered.maximumLengthInKm));
    }
}
