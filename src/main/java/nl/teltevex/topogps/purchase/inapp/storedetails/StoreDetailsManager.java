/*
 * Runs two product queries once the billing client is connected, one for in-app SKUs and one for
 * subscription SKUs, each filling the same fresh StoreDetails. Only when both have answered and
 * neither failed does the new object replace the current one, tile products get their prices, the
 * time is stamped and listeners are told. Otherwise the previous details stay and the time does
 * not move, so the next requestDetailsIfNecessary asks again.
 */
package nl.teltevex.topogps.purchase.inapp.storedetails;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.purchase.inapp.BillingClientManager;
import nl.teltevex.topogps.purchase.inapp.products.AppProduct;
import nl.teltevex.topogps.purchase.inapp.products.AppProducts;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;

/**
 * Asks the store for the prices of all products and tells the listeners when they arrive.
 * requestDetailsIfNecessary asks at most once an hour after a successful answer.
 */
public class StoreDetailsManager {

    /**
     * One hour is 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 60 * 60 * 1000;

    private final BillingClientManager billingClientManager;
    private final AppProducts appProducts;
    private final ArrayList<StoreDetailsListener> listeners = new ArrayList<>();
    private StoreDetails storeDetails = new StoreDetails();
    /**
     * Starting at 0 makes the first requestDetailsIfNecessary always ask, since the current time
     * is far more than an hour past it.
     */
    private long lastUpdateDate = 0;

    public StoreDetailsManager(BillingClientManager billingClientManager, AppProducts appProducts) {
        this.billingClientManager = billingClientManager;
        this.appProducts = appProducts;
    }

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }

    public void addListener(StoreDetailsListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(StoreDetailsListener listener) {
        listeners.remove(listener);
    }

    /**
     * After this, the next requestDetailsIfNecessary asks the store whatever the last answer was.
     */
    public void resetLastUpdateDate() {
        lastUpdateDate = 0;
    }

    public void requestDetailsIfNecessary() {
        if (System.currentTimeMillis() - lastUpdateDate < UPDATE_INTERVAL_MS) return;
        requestDetails();
    }

    public void requestDetails() {
        billingClientManager.executeWhenConnected(() -> {
            final StoreDetails newDetails = new StoreDetails();
            // These are one-element arrays so both callbacks can change shared counts. finish acts
            // only on the second answer, whichever query gives it.
            final int[] answers = {0};
            final boolean[] failed = {false};
            final Runnable finish = () -> {
                // Example: the in-app answer is OK, giving count 1, so it returns. The
                // subscription answer fails, giving count 2 with failed true, so it returns and
                // nothing is published.
                if (++answers[0] < 2 || failed[0]) return;
                storeDetails = newDetails;
                for (AppProduct product : appProducts.getProducts().values()) {
                    // A tile product the store did not report gets a null price here.
                    if (product instanceof TileProduct) ((TileProduct) product).setPrice(newDetails.getPrice(product));
                }
                lastUpdateDate = System.currentTimeMillis();
                for (StoreDetailsListener listener : new ArrayList<>(listeners)) {
                    listener.didUpdateStoreDetails(newDetails);
                }
            };
            BillingClient client = billingClientManager.getBillingClient();
            client.queryProductDetailsAsync(appProducts.getInAppSKUs(), BillingClient.ProductType.INAPP, (result, details) -> {
                failed[0] |= !add(newDetails, result, details);
                finish.run();
            });
            client.queryProductDetailsAsync(appProducts.getSubscriptionSKUs(), BillingClient.ProductType.SUBS, (result, details) -> {
                failed[0] |= !add(newDetails, result, details);
                finish.run();
            });
        });
    }

    private static boolean add(StoreDetails storeDetails, BillingResult result, List<ProductDetails> details) {
        // A non-OK code or a null list counts as failure. An OK answer with an empty list succeeds
        // and adds nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) return false;
        for (ProductDetails detail : details) {
            Price price = new Price(detail.getFormattedPrice(), detail.getPriceAmountMicros(), detail.getPriceCurrencyCode());
            storeDetails.setDetails(detail.getProductId(), price, detail.getOfferTokens());
        }
        return true;
    }
}
