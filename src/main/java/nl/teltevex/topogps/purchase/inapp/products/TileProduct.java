package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.inapp.storedetails.Price;

/**
 * A number of base-level tiles of a tile-buy map. A regular tile product refers to its "_initial"
 * twin, the product sold for the first purchase of that size.
 */
public class TileProduct extends AppProduct {

    private final MapID       mapID;
    private final int         numberOfBaseLevelTiles;
    private final TileProduct initialProduct;
    private Price price = null;

    public TileProduct(String sku, MapID mapID, int numberOfBaseLevelTiles) {
        this(sku, mapID, numberOfBaseLevelTiles, null);
    }

    public TileProduct(String sku, MapID mapID, int numberOfBaseLevelTiles, TileProduct initialProduct) {
        super(sku);
        this.mapID = mapID;
        this.numberOfBaseLevelTiles = numberOfBaseLevelTiles;
        this.initialProduct = initialProduct;
    }

    public MapID getMapID() {
        return mapID;
    }

    public int getNumberOfBaseLevelTiles() {
        return numberOfBaseLevelTiles;
    }

    /** The "_initial" twin, or null when this is one. */
    public TileProduct getInitialProduct() {
        return initialProduct;
    }

    /** The store price, once the store reported it; else null. */
    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    @Override
    public AppProductType getType() {
        return AppProductType.TILES;
    }
}
