package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Google Play Billing's BillingClient (com.android.billingclient; not served by the
 * registries this build uses). There is no store behind it, so it answers "unpaid": the
 * connection is made, but no product has details, nothing is owned, and every purchase flow ends
 * at once as ITEM_UNAVAILABLE without a purchase. Listeners are called on the calling thread.
 */
public class BillingClient {

    /** Response codes, as the real library numbers them. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {}
    }

    /** Product types. */
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    public BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** No product is known to the stand-in store. */
    public void queryProductDetailsAsync(List<String> productIDs, String productType, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(result(), new ArrayList<>());
    }

    /** Nothing is owned. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(), new ArrayList<>());
    }

    /** There is no store to buy in: the flow ends as ITEM_UNAVAILABLE, and no purchase is made. */
    public BillingResult launchBillingFlow(Activity activity, String productID, String offerToken) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        }
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no store in this build");
        purchasesUpdatedListener.onPurchasesUpdated(result, null);
        return result;
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                     : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
    }
}
