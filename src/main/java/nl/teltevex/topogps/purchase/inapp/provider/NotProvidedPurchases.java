package nl.teltevex.topogps.purchase.inapp.provider;

import com.android.billingclient.api.Purchase;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Tile purchases that were paid but not yet registered at the tile purchase server, so their
 * tiles are not yet handed out.
 */
public class NotProvidedPurchases {

    private final FList<Purchase> purchases = new FList<>();

    public synchronized void add(Purchase purchase) {
        if (!purchases.contains(purchase)) purchases.add(purchase);
    }

    public synchronized void remove(Purchase purchase) {
        purchases.remove(purchase);
    }
}
