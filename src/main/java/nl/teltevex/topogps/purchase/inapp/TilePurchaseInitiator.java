package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;
import nl.teltevex.topogps.purchase.inapp.provider.TileProductProvider;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Buys the tile products that together cover the chosen tiles, one purchase flow after another:
 * each completed purchase starts the next product of the queue.
 */
public class TilePurchaseInitiator {

    private final BillingClientManager billingClientManager;
    private final TileProductProvider tileProductProvider;
    private final FList<TileProduct> queue = new FList<>();

    public TilePurchaseInitiator(BillingClientManager billingClientManager, TileProductProvider tileProductProvider) {
        this.billingClientManager = billingClientManager;
        this.tileProductProvider = tileProductProvider;
    }

    public void initiateTilePurchase(Activity activity, FList<TileProduct> products, FList<Tile> chosenTiles) {
        if (products.isEmpty()) return;
        tileProductProvider.setChosenTiles(products.get(0).getMapID(), chosenTiles);
        queue.clear();
        queue.addAll(products);
        processInternalTilePurchaseQueue(activity);
    }

    /** Starts the purchase flow of the next queued product, if any. */
    public void processInternalTilePurchaseQueue(Activity activity) {
        if (queue.isEmpty()) return;
        final TileProduct product = queue.remove(0);
        billingClientManager.executeWhenConnected(() ->
                billingClientManager.getBillingClient().launchBillingFlow(activity, product.getSku(), null));
    }

    public void clearInternalTilePurchaseQueue() {
        queue.clear();
    }
}
