/*
 * Acts as the billing client's purchases-updated listener: each update either reports a failure or
 * hands paid products on. A failed update, or one without a purchase list, shows a toast on the
 * parent activity unless the user canceled or no activity is set, and then tells every listener of
 * the error. A successful update looks up each SKU of each PURCHASED purchase in the catalogue and
 * passes product and purchase to AppProductProvider. After that it tells the listeners of success.
 */
package nl.teltevex.topogps.purchase.inapp.provider;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.purchase.inapp.products.AppProduct;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;

/**
 * Receives the outcome of the store's purchase flows and hands each paid product to the user.
 * Pending purchases are not handed out.
 */
public class PurchasedPurchaseHandler implements PurchasesUpdatedListener {

    public interface PurchasedPurchaseHandlerListener {
        void purchasePurchaseHandlerDidCompleteSucessfully();

        void purchasePurchaseHandlerDidCompleteWithError();
    }

    private final AppProductFinder appProductFinder;
    private final AppProductProvider appProductProvider;
    private final ArrayList<PurchasedPurchaseHandlerListener> listeners = new ArrayList<>();
    /**
     * Read at each update; while it is null, failures are reported only to the listeners.
     */
    private Activity parentActivity = null;

    public PurchasedPurchaseHandler(AppProductFinder appProductFinder, AppProductProvider appProductProvider) {
        this.appProductFinder = appProductFinder;
        this.appProductProvider = appProductProvider;
    }

    /** The activity on which a failed purchase is reported; null reports nothing. */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void addListener(PurchasedPurchaseHandlerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PurchasedPurchaseHandlerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null list with an OK code is treated as an error too.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A user cancel still reaches the listeners as an error, only without the toast.
            if (parentActivity != null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(parentActivity, R.string.purchase_notCompleted, Toast.LENGTH_LONG).show();
            }
            for (PurchasedPurchaseHandlerListener listener : new ArrayList<>(listeners)) listener.purchasePurchaseHandlerDidCompleteWithError();
            return;
        }
        for (Purchase purchase : purchases) {
            // Skipped purchases are not kept by this class.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // A purchase may carry several SKUs; each known one is provided on its own, and
            // unknown SKUs are ignored.
            for (String sku : purchase.getSkus()) {
                AppProduct product = appProductFinder.getAppProduct(sku);
                if (product != null) {
                    appProductProvider.provide(product, purchase);
                }
            }
        }
        // Success is reported once per update, even when no purchase was PURCHASED or no SKU was
        // known.
        for (PurchasedPurchaseHandlerListener listener : new ArrayList<>(listeners)) listener.purchasePurchaseHandlerDidCompleteSucessfully();
    }
}
