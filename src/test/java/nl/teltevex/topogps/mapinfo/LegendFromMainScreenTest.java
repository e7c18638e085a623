package nl.teltevex.topogps.mapinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;

/** The main map's copyright label offers the legend; the NL25 legend shows its rows in full. */
@RunWith(RobolectricTestRunner.class)
public class LegendFromMainScreenTest {

    @Before
    public void startNewProcess() {
        // Sets the static app, import manager and network connection instances to null, so
        // MainActivity builds them anew.
        TestProcess.startNew();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline, so
     * neighbouring labels end up on consecutive lines.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void nl25LegendNamesQuayAndEarthBank() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopoGPSApp.getInstance(activity).getMapViewManager().getMapViewAddOns().getCopyrightLabel().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item of ID 1, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));

        MapLegendActivity legend = Robolectric.buildActivity(MapLegendActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Starting the buffer with a newline lets the search below require the label to begin a
        // line, even if it is the first text found.
        StringBuilder texts = new StringBuilder("\n");
        collectTexts(legend.getWindow().getDecorView(), texts);
        // the row's label, then its official Dutch wording
        assertTrue(texts.toString().contains("\nQuay, Earth bank: Height\u00A00,5\u00A0-\u00A01\u00A0m\nKade, wal: Hoogte"));
    }
}
