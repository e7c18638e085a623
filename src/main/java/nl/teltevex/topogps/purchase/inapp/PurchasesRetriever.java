package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProduct;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.products.LayerProduct;
import nl.teltevex.topogps.purchase.inapp.products.MapProduct;
import nl.teltevex.topogps.purchase.inapp.products.SubscriptionProduct;

/**
 * Asks the store what the user owns (restoring purchases) and brings the stored access in line:
 * owned maps and layers are granted; a subscription map keeps its subscription access only while
 * the store lists a running subscription for it. Each answer is announced with a local broadcast.
 */
public class PurchasesRetriever {

    public static final String BROADCAST_IN_APPS = "broadcast.purchases_retriever.in_apps";
    public static final String BROADCAST_SUBSCRIPTIONS = "broadcast.purchases.retriever.subs";

    private final Context context;
    private final BillingClientManager billingClientManager;
    private final AppProductFinder appProductFinder;
    private final MapAccess mapAccess;
    private final HashMap<MapID, Purchase> subscriptionPurchases = new HashMap<>();

    public PurchasesRetriever(Context context, BillingClientManager billingClientManager, AppProductFinder appProductFinder, MapAccess mapAccess) {
        this.context = context.getApplicationContext();
        this.billingClientManager = billingClientManager;
        this.appProductFinder = appProductFinder;
        this.mapAccess = mapAccess;
    }

    public void retrieve() {
        billingClientManager.executeWhenConnected(() -> {
            BillingClient client = billingClientManager.getBillingClient();
            client.queryPurchasesAsync(BillingClient.ProductType.INAPP, this::didRetrieveInAppPurchases);
            client.queryPurchasesAsync(BillingClient.ProductType.SUBS, this::didRetrieveSubscriptionPurchases);
        });
    }

    /** The running subscription purchase of the map, as last retrieved; null when none. */
    public Purchase getSubscriptionPurchaseInfo(MapID mapID) {
        return subscriptionPurchases.get(mapID);
    }

    /** Owned maps and layers are granted; nothing is taken away (an empty answer may be a glitch). */
    public void didRetrieveInAppPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getSkus()) {
                AppProduct product = appProductFinder.getAppProduct(sku);
                if (product instanceof MapProduct) {
                    mapAccess.giveAccess(((MapProduct) product).getMapID());
                } else if (product instanceof LayerProduct) {
                    mapAccess.giveAccess(((LayerProduct) product).getAppLayerID());
                }
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_IN_APPS));
    }

    /** Subscription access is set for every subscription map: on exactly when one is running. */
    public void didRetrieveSubscriptionPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        subscriptionPurchases.clear();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getSkus()) {
                AppProduct product = appProductFinder.getAppProduct(sku);
                if (product instanceof SubscriptionProduct) {
                    subscriptionPurchases.put(((SubscriptionProduct) product).getMapID(), purchase);
                }
            }
        }
        for (String sku : appProductFinder.getAppProducts().getSubscriptionSKUs()) {
            MapID mapID = ((SubscriptionProduct) appProductFinder.getAppProduct(sku)).getMapID();
            mapAccess.setSubscriptionAccess(mapID, subscriptionPurchases.containsKey(mapID));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_SUBSCRIPTIONS));
    }
}
