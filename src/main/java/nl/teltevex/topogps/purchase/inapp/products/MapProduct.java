/*
 * Catalogue entry pairing a store SKU with the MapID it unlocks; AppProductFinder.getMapProduct
 * matches on that MapID.
 */
package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * A whole map, bought once.
 */
public class MapProduct extends AppProduct {

    private final MapID mapID;

    public MapProduct(String sku, MapID mapID) {
        super(sku);
        this.mapID = mapID;
    }

    public MapID getMapID() {
        return mapID;
    }

    @Override
    public AppProductType getType() {
        return AppProductType.MAP;
    }
}
