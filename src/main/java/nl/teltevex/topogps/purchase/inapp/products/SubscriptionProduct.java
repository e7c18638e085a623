/*
 * Catalogue entry for a map subscription: a SKU, the MapID it opens and its duration.
 * AppProductFinder picks a subscription by map and duration together, and PurchasesRetriever turns
 * subscription access on or off per map.
 */
package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * A subscription that gives access to a whole map for its duration.
 */
public class SubscriptionProduct extends AppProduct {

    public enum SubscriptionDuration {
        ONE_YEAR
    }

    private final MapID                mapID;
    private final SubscriptionDuration duration;

    public SubscriptionProduct(String sku, MapID mapID, SubscriptionDuration duration) {
        super(sku);
        this.mapID = mapID;
        this.duration = duration;
    }

    public MapID getMapID() {
        return mapID;
    }

    public SubscriptionDuration getDuration() {
        return duration;
    }

    @Override
    public AppProductType getType() {
        return AppProductType.SUBSCRIPTION;
    }
}
