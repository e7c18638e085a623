package nl.teltevex.topogps.purchase.inapp.products.tileproductpicker;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;

/**
 * A combination of tile products picked for a requested number of tiles, with the next larger
 * product that could replace it. Prices are the store prices of the products.
 */
public class OldTileProductPickerResult {

    private final MapID mapID;
    private final int numberOfRequestedTiles;
    private final ArrayList<TileProduct> tileProducts = new ArrayList<>();
    private TileProduct nextProduct = null;

    public OldTileProductPickerResult(MapID mapID, int numberOfRequestedTiles) {
        this.mapID = mapID;
        this.numberOfRequestedTiles = numberOfRequestedTiles;
    }

    public void addTileProduct(TileProduct product) {
        tileProducts.add(product);
    }

    public ArrayList<TileProduct> getTileProducts() {
        return tileProducts;
    }

    public TileProduct getNextProduct() {
        return nextProduct;
    }

    public void setNextProduct(TileProduct nextProduct) {
        this.nextProduct = nextProduct;
    }

    /** The summed store price; throws when a product has no known price. */
    public int getTotalMicroPrize() {
        long total = 0;
        for (TileProduct product : tileProducts) {
            total += product.getPrice().getMicroPrice();
        }
        return (int) total;
    }

    /** The currency of the first product, or null when there are none. */
    public String getCurrencyCode() {
        return tileProducts.isEmpty() ? null : tileProducts.get(0).getPrice().getCurrencyCode();
    }

    /** The next product's price minus this combination's; 0 when there is no next product. */
    public int getMicroPriceIncreaseToNextProduct() {
        if (nextProduct == null || nextProduct.getPrice() == null) return 0;
        return (int) nextProduct.getPrice().getMicroPrice() - getTotalMicroPrize();
    }
}
