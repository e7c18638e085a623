/*
 * Exercises the purchase flow between the billing library callbacks, PurchaseManager's parts and
 * MapAccess when nothing has been paid in the store. Two tests run the real retrieve and buy paths
 * and check that they end in broadcasts, an error callback and no access. The other two tests feed
 * hand-built Purchase objects straight into the update and retrieval callbacks. Those callbacks
 * map product IDs to maps, subscriptions and app layers, and grant access only for paid purchases.
 * Retrieved subscriptions replace the stored ones, while bought maps are kept.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.provider.AppProductProviderListener;
import nl.teltevex.topogps.purchase.inapp.provider.PurchasedPurchaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * A successful billing result, passed in wherever a callback needs the store call to have
     * succeeded.
     */
    private static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK, "");

    private Context context;
    private MapAccess mapAccess;
    private PurchaseManager purchaseManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        mapAccess = new MapAccess(context, new Preferences(context));
        // The manager is given the same MapAccess that the assertions read, so any access it
        // grants is visible here.
        purchaseManager = new PurchaseManager(context, mapAccess);
    }

    /** A paid purchase as the store would report it; made here, in the tests, only. */
    private static Purchase paid(String sku) throws Exception {
        // The JSON sets purchaseState 1 and derives the token and order ID from the SKU. For
        // example, paid("fr_topo_1year") carries the token "t-fr_topo_1year", which a later test
        // reads back.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1,\"purchaseToken\":\"t-" + sku + "\",\"orderId\":\"o-" + sku + "\"}", "sig");
    }

    @Test
    public void restoringWithTheUnpaidStoreFindsNothing() {
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PurchasesRetriever.BROADCAST_IN_APPS);
        filter.addAction(PurchasesRetriever.BROADCAST_SUBSCRIPTIONS);
        // Records the action of every in-app and subscription broadcast, in arrival order.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // A subscription is stored before retrieving, so the test can see whether an empty store
        // answer clears it.
        mapAccess.setSubscriptionAccess(MapID.FR_TOPO, true);

        purchaseManager.getPurchasesRetriever().retrieve();
        // Retrieval results and broadcasts are delivered on the main looper, and idling it runs
        // them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("broadcast.purchases_retriever.in_apps", "broadcast.purchases.retriever.subs"), broadcasts);
        assertFalse(mapAccess.hasPurchasedAMap());          // the stale subscription is gone too
        assertNull(purchaseManager.getPurchasesRetriever().getSubscriptionPurchaseInfo(MapID.FR_TOPO));
        // After this retrieval, the store details hold no price for the NL_TOPO product.
        assertNull(purchaseManager.getStoreDetailsManager().getStoreDetails()
                .getPrice(purchaseManager.getAppProductFinder().getMapProduct(MapID.NL_TOPO)));
    }

    @Test
    public void buyingFromTheUnpaidStoreEndsWithoutAccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts as true, so reading false later proves that the callback ran and reported
        // failure.
        boolean[] started = {true};
        int[] errors = {0};
        purchaseManager.getPurchasedPurchaseHandler().addListener(new PurchasedPurchaseHandler.PurchasedPurchaseHandlerListener() {
            @Override public void purchasePurchaseHandlerDidCompleteSucessfully() {}
            @Override public void purchasePurchaseHandlerDidCompleteWithError() { errors[0]++; }
        });

        // With nothing paid, the purchase cannot start: the callback receives false and the
        // handler reports exactly one error.
        purchaseManager.getPurchaseInitiator().initiatePurchaseOfMap(MapID.NL_TOPO, activity, result -> started[0] = result);

        assertFalse(started[0]);
        assertEquals(1, errors[0]);
        assertFalse(mapAccess.hasAccess(MapID.NL_TOPO));
    }

    @Test
    public void aPaidPurchaseGivesAccessToWhatItSells() throws Exception {
        List<MapID> provided = new ArrayList<>();
        purchaseManager.getAppProductProvider().addListener(new AppProductProviderListener() {
            @Override public void didProvideMap(MapID mapID) { provided.add(mapID); }
            @Override public void didProvideSubscription(MapID mapID) { provided.add(mapID); }
            @Override public void didProvideAppLayer(AppLayerID appLayerID) {}
        });
        // purchaseState 2 is not a paid purchase, so DK_TOPO must stay closed.
        Purchase pending = new Purchase("{\"productId\":\"dk_topo\",\"purchaseState\":2}", "sig");

        // All four purchases arrive in one update, and the provided maps come back in the same
        // order as the list.
        purchaseManager.getPurchasedPurchaseHandler().onPurchasesUpdated(OK,
                Arrays.asList(paid("nl_topo"), paid("be_topo_1year"), paid("applayer_hnn"), pending));

        // Only maps and subscriptions are collected. The app layer purchase still opens
        // HIKING_NODE_NETWORK, but this listener's didProvideAppLayer adds nothing.
        assertEquals(Arrays.asList(MapID.NL_TOPO, MapID.BE_TOPO), provided);
        assertTrue(mapAccess.hasAccess(MapID.NL_TOPO));
        assertTrue(mapAccess.hasValidSubscription(MapID.BE_TOPO));
        assertTrue(mapAccess.hasAccess(AppLayerID.HIKING_NODE_NETWORK));
        assertFalse(mapAccess.hasAccess(MapID.DK_TOPO));
    }

    @Test
    public void retrievedSubscriptionsReplaceTheStoredOnesButBoughtMapsStay() throws Exception {
        PurchasesRetriever retriever = purchaseManager.getPurchasesRetriever();
        // A BE_TOPO subscription is stored beforehand, but the retrieved list names only FR_TOPO,
        // so BE_TOPO is dropped while the in-app SE_TOPO purchase is added.
        mapAccess.setSubscriptionAccess(MapID.BE_TOPO, true);
        retriever.didRetrieveInAppPurchases(OK, Collections.singletonList(paid("se_topo")));
        retriever.didRetrieveSubscriptionPurchases(OK, Collections.singletonList(paid("fr_topo_1year")));

        assertTrue(mapAccess.hasValidSubscription(MapID.FR_TOPO));
        assertFalse(mapAccess.hasValidSubscription(MapID.BE_TOPO));
        // The purchase token is kept with the retrieved subscription info.
        assertEquals("t-fr_topo_1year", retriever.getSubscriptionPurchaseInfo(MapID.FR_TOPO).getPurchaseToken());

        // A failed or empty answer takes no bought map away; a failed one leaves subscriptions as they are.
        retriever.didRetrieveInAppPurchases(OK, new ArrayList<>());
        // A failed subscription answer arrives with a null list, and the stored FR_TOPO
        // subscription must survive it.
        retriever.didRetrieveSubscriptionPurchases(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, ""), null);
        assertTrue(mapAccess.hasAccess(MapID.SE_TOPO));
        assertTrue(mapAccess.hasValidSubscription(MapID.FR_TOPO));
    }
}
