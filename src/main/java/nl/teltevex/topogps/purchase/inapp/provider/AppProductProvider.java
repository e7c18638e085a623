/*
 * Turns a paid product into access and notifications, choosing by the product's concrete class.
 * Maps and layers are granted through MapAccess, and a subscription switches its map's
 * subscription access on; each of these three cases then informs every registered listener. Tile
 * products are passed on with their Purchase to the tile product provider and raise no listener
 * call here. A product of any other class is ignored.
 */
package nl.teltevex.topogps.purchase.inapp.provider;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProduct;
import nl.teltevex.topogps.purchase.inapp.products.LayerProduct;
import nl.teltevex.topogps.purchase.inapp.products.MapProduct;
import nl.teltevex.topogps.purchase.inapp.products.SubscriptionProduct;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;

/**
 * Hands a bought product to the user: records the access it gives and tells the listeners. Tile
 * products go to the tile product provider, which registers them with the tile purchase server.
 */
public class AppProductProvider {

    private final MapAccess mapAccess;
    private final TileProductProvider tileProductProvider;
    private final ArrayList<AppProductProviderListener> listeners = new ArrayList<>();

    public AppProductProvider(MapAccess mapAccess, TileProductProvider tileProductProvider) {
        this.mapAccess = mapAccess;
        this.tileProductProvider = tileProductProvider;
    }

    public TileProductProvider getTileProductProvider() {
        return tileProductProvider;
    }

    public void addListener(AppProductProviderListener listener) {
        // Adding the same listener twice has no effect, so it is told once per product.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AppProductProviderListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    public void provide(AppProduct product, Purchase purchase) {
        if (product instanceof MapProduct) {
            MapProduct mapProduct = (MapProduct) product;
            mapAccess.giveAccess(mapProduct.getMapID());
            // Listeners are called on a copy of the list, so a listener may add or remove
            // listeners in its callback without disturbing the loop.
            for (AppProductProviderListener listener : new ArrayList<>(listeners)) listener.didProvideMap(mapProduct.getMapID());
        } else if (product instanceof SubscriptionProduct) {
            SubscriptionProduct subscription = (SubscriptionProduct) product;
            // Access is only switched on here; it is switched off when restored purchases show no
            // running subscription for the map.
            mapAccess.setSubscriptionAccess(subscription.getMapID(), true);
            for (AppProductProviderListener listener : new ArrayList<>(listeners)) listener.didProvideSubscription(subscription.getMapID());
        } else if (product instanceof LayerProduct) {
            LayerProduct layer = (LayerProduct) product;
            mapAccess.giveAccess(layer.getAppLayerID());
            for (AppProductProviderListener listener : new ArrayList<>(listeners)) listener.didProvideAppLayer(layer.getAppLayerID());
        } else if (product instanceof TileProduct) {
            // The purchase is used only for tile products; the other branches ignore it.
            tileProductProvider.provide((TileProduct) product, purchase);
        }
    }
}
