/*
 * Checks the restore-purchases screen under a Swiss German default locale: the activity is built
 * with Robolectric, then the list's row count and the store link and title of the first app row
 * are read. The locale in force when the test object is created is put back after the test, so
 * later tests start from it.
 */
package nl.teltevex.topogps.purchase.store;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import nl.teltevex.topo.gps.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RestorePurchasesActivityTest {

    /**
     * Read when JUnit creates the test instance, which happens before the test body changes the
     * default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void listsTheCountryAppsWithTheDevicesCountryFirst() {
        Locale.setDefault(new Locale("de", "CH"));   // suggests CH_TOPO, then DE_TOPO
        RestorePurchasesActivity activity = Robolectric.buildActivity(RestorePurchasesActivity.class).setup().get();
        ListView list = activity.getListView();

        assertEquals(13, list.getAdapter().getCount());   // instructions + 12 apps
        // Row 0 holds the instructions, so row 1 is the first app.
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.row_icon_title_title);
        URLSpan[] links = ((Spanned) first.getText()).getSpans(0, first.getText().length(), URLSpan.class);
        assertEquals("http://play.google.com/store/apps/details?id=de.rdzl.topo.gps", links[0].getURL());
        assertEquals(true, first.getText().toString().endsWith(" Switzerland"));
    }
}
