/*
 * Drives ExportSettingsActivity with a route-only export request. The test counts the rows,
 * switches the first Spinner in the list to KML, and checks both the new row count and the
 * parameters returned on back. firstSpinner searches the view tree depth-first, so the test
 * depends on the route-format spinner being the first one laid out.
 */
package nl.teltevex.topogps.miscactivity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.share.ExportedItemType;

@RunWith(RobolectricTestRunner.class)
public class ExportSettingsActivityTest {

    /**
     * Choosing KML for routes hides the GPX track-join section at once, and back hands the edited
     * parameters to the caller.
     */
    @Test
    public void routeFormatChangeUpdatesRowsAndIsReturned() {
        ArrayList<Integer> types = new ArrayList<>();
        // Item types travel as raw integers under the key "exportedItemTypes".
        types.add(ExportedItemType.ROUTE.getRawValue());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportSettingsActivity.class)
                .putExtra(ExportSettingsActivity.INTENT_KEY_PARAMETERS, new FileExportParameters())
                .putIntegerArrayListExtra("exportedItemTypes", types);
        ActivityController<ExportSettingsActivity> controller = Robolectric.buildActivity(ExportSettingsActivity.class, intent).setup();
        ExportSettingsActivity activity = controller.get();
        ListView list = activity.getListView();
        // Counted before the format change, as the reference for the drop checked below.
        int rowsWithGPX = list.getAdapter().getCount();

        Spinner routeFormat = firstSpinner(list);
        // Selects by ordinal, so spinner positions must follow the FileExportRouteDataFormat
        // declaration order.
        routeFormat.setSelection(FileExportRouteDataFormat.KML.ordinal());
        // Idling the main looper lets the selection callback run and the rows rebuild before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly three rows disappear with the track-join section.
        assertEquals(rowsWithGPX - 3, list.getAdapter().getCount());

        // Back must finish with RESULT_OK and put the edited parameters under
        // INTENT_KEY_PARAMETERS.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FileExportParameters result = shadowOf(activity).getResultIntent().getParcelableExtra(ExportSettingsActivity.INTENT_KEY_PARAMETERS);
        assertEquals(FileExportRouteDataFormat.KML, result.routeFormat);
    }

    /**
     * Returns the first Spinner in depth-first, child-index order, or null. Only rows currently
     * present as ListView children are searched.
     */
    private static Spinner firstSpinner(View view) {
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner spinner = firstSpinner(((ViewGroup) view).getChildAt(i));
                if (spinner != null) return spinner;
            }
        }
        return null;
    }
}
