/*
 * Opens the buy page for NL_TOPO from a two-map folder and checks what an unpaid user sees there,
 * then feeds a paid purchase into the purchase handler. The page reacts to the granted access by
 * starting the main screen with NL_TOPO as its base layer. The page is built from the intent that
 * MapBuyActivity.start sent, so it runs with the same parameters a caller would pass.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapBuyActivityTest {

    @Test
    public void anUnpaidUserCanOnlyBuyAndAPaidPurchaseOpensTheMap() throws Exception {
        // The assertions at the end read access and base layer through this app object's MapAccess
        // and map view manager.
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FList<MapID> folder = new FList<>();
        folder.add(MapID.DK_TOPO);
        folder.add(MapID.NL_TOPO);
        MapBuyActivity.start(from, MapID.NL_TOPO, folder, null, null, 0);
        // The started intent is taken from the launching activity's shadow and used to build the
        // page.
        MapBuyActivity buyPage = Robolectric.buildActivity(MapBuyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = buyPage.getListView();

        // preview map, title, then "buy" (price still unknown); no "open map" row
        assertTrue(list.getAdapter().getItem(2) instanceof TitleSubTitleButtonRow);
        // Every row is checked, not just the first few, so the ID 1239 may appear nowhere in the
        // list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((TableRow) list.getAdapter().getItem(i)).getID() != 1239);
        }

        // A paid purchase, made here in the test only, opens the map on the main screen.
        Purchase paid = new Purchase("{\"productId\":\"nl_topo\",\"purchaseState\":1}", "sig");
        // The purchase goes through the same update callback the billing library calls, with an OK
        // result.
        app.getPurchaseManager().getPurchasedPurchaseHandler().onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(paid));
        assertTrue(app.getMapAccess().hasAccess(MapID.NL_TOPO));
        // Granting access makes the buy page start the main screen, which shows up as the next
        // activity started from the page's shadow.
        Intent next = shadowOf(buyPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MapID.NL_TOPO, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }
}
