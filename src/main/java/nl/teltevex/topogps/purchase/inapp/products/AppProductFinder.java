package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Looks products up in the product catalogue (AppProducts) by what they sell.
 */
public class AppProductFinder {

    private final AppProducts appProducts;

    public AppProductFinder(AppProducts appProducts) {
        this.appProducts = appProducts;
    }

    public AppProducts getAppProducts() {
        return appProducts;
    }

    public AppProduct getAppProduct(String sku) {
        return appProducts.getAppProduct(sku);
    }

    /** The product that sells the whole map, or null when the map is not sold whole. */
    public MapProduct getMapProduct(MapID mapID) {
        for (AppProduct product : appProducts.getProducts().values()) {
            if (product instanceof MapProduct && ((MapProduct) product).getMapID() == mapID) {
                return (MapProduct) product;
            }
        }
        return null;
    }

    /**
     * The subscription of the map with that duration; with several registered SKUs the
     * alphabetically last (newest "_001" form) is taken.
     */
    public SubscriptionProduct getSubscriptionProduct(MapID mapID, SubscriptionProduct.SubscriptionDuration duration) {
        SubscriptionProduct found = null;
        for (AppProduct product : appProducts.getProducts().values()) {
            if (!(product instanceof SubscriptionProduct)) continue;
            SubscriptionProduct subscription = (SubscriptionProduct) product;
            if (subscription.getMapID() != mapID || subscription.getDuration() != duration) continue;
            if (found == null || subscription.getSku().compareTo(found.getSku()) > 0) {
                found = subscription;
            }
        }
        return found;
    }
}
