/*
 * Starts store purchase flows for whole maps and subscriptions, and keeps the
 * TilePurchaseInitiator that buys tiles. A map is first looked up in the catalogue through
 * AppProductFinder. Both paths then meet in launch, which queues the flow on the shared
 * BillingClientManager so it runs once the store connection is ready. The started callback only
 * reports whether the flow opened.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.inapp.products.MapProduct;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.products.SubscriptionProduct;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * Starts the store's purchase flows. The callback tells whether the flow could be started; the
 * outcome of a purchase arrives at the PurchasedPurchaseHandler.
 */
public class PurchaseInitiator {

    private final BillingClientManager billingClientManager;
    private final AppProductFinder appProductFinder;
    private final TilePurchaseInitiator tilePurchaseInitiator;

    public PurchaseInitiator(BillingClientManager billingClientManager, AppProductFinder appProductFinder, TilePurchaseInitiator tilePurchaseInitiator) {
        this.billingClientManager = billingClientManager;
        this.appProductFinder = appProductFinder;
        this.tilePurchaseInitiator = tilePurchaseInitiator;
    }

    public TilePurchaseInitiator getTilePurchaseInitiator() {
        return tilePurchaseInitiator;
    }

    public void initiatePurchaseOfMap(MapID mapID, Activity activity, Performer<Boolean> started) {
        MapProduct product = appProductFinder.getMapProduct(mapID);
        // A map with no whole-map product in the catalogue reports false at once, without touching
        // the store connection.
        if (product == null) {
            started.perform(false);
            return;
        }
        // A map product is a one-off purchase, so no offer token is passed.
        launch(activity, product.getSku(), null, started);
    }

    public void initiatePurchaseOfSubscription(SubscriptionProduct product, String offerToken, Activity activity, Performer<Boolean> started) {
        // The offer token picks the subscription offer and goes to launchBillingFlow unchanged.
        launch(activity, product.getSku(), offerToken, started);
    }

    private void launch(Activity activity, String sku, String offerToken, Performer<Boolean> started) {
        // Runs at once when the client is ready, else after connection setup, so started may be
        // called after this method has returned.
        billingClientManager.executeWhenConnected(() -> {
            BillingResult result = billingClientManager.getBillingClient().launchBillingFlow(activity, sku, offerToken);
            // Only a response code of OK counts as started; any other code gives false.
            started.perform(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
        });
    }
}
