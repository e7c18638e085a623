/*
 * Works out which tile packages of one map to buy for a requested number of base-level tiles, and
 * builds a table of formatted prices for 0 to 16 tiles. setMapID must run first: it selects and
 * sorts the map's regular tile products from the shared AppProducts catalogue and fixes the unit
 * of purchase, and until then every pick returns null. Picks come from a greedy pass over the
 * sorted products, with recursion for any remainder. Prices go from micro-units through one
 * currency formatter whose currency is reset on every call.
 */
package nl.teltevex.topogps.purchase.inapp.products.tileproductpicker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.inapp.products.AppProduct;
import nl.teltevex.topogps.purchase.inapp.products.AppProducts;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;

public class OldTileProductPicker {

    private MapID                mapID;
    /**
     * The tile count of the smallest product; a product may overshoot the remaining request by
     * less than this amount.
     */
    private int                  numberOfBaseLevelTilesPerUnitPurchase;
    private ArrayList<TileProduct> tileProducts;
    private AppProducts mapProducts;
    private NumberFormat         currencyFormatter;
    /**
     * Holds the formatted prices, indexed by tile count from 0 to 16, once setDisplayedTilePrizes
     * completes; the getter hands out this same list.
     */
    private ArrayList<String>    displayedTilePrizes;

    public OldTileProductPicker(AppProducts mapProducts) {
        this.mapProducts = mapProducts;
        currencyFormatter = NumberFormat.getCurrencyInstance();
        displayedTilePrizes = new ArrayList<String>();
    }

    /**
     * Only the locale's formatting carries over, because formatPrice sets the currency again on
     * each call.
     */
    public void setCurrencyFormatterLocale(Locale locale) {
        currencyFormatter = NumberFormat.getCurrencyInstance(locale);
    }


    public String getDisplayedTilePrize(int index) {
        return displayedTilePrizes.get(index);
    }

    public ArrayList<String> getDisplayedTilePrizes() {
        return displayedTilePrizes;
    }

    /**
     * Indexes 0-7 are quarters of the 4-tile price, 8 is the 8-tile price, and 9-16 add a quarter
     * of the 4-tile price per tile, capped at the 16-tile price. For example, prices of 4, 7 and
     * 12 million micros give 0 to 7 million, then 7, 8, 9, 10, 11, 12, 12, 12, 12 million. If
     * setMapID was not called, result4 is null, the call throws, the exception is caught and the
     * list stays empty.
     */
    public void setDisplayedTilePrizes() {
        displayedTilePrizes.clear();
        try {
            OldTileProductPickerResult result4 = getTileProductsForNumberOfBaseLevelTiles(4);
            int prize4 = result4.getTotalMicroPrize();
            addToDisplayedPrizes(0, result4.getCurrencyCode()); // free
            addToDisplayedPrizes(prize4 / 4, result4.getCurrencyCode());          // 1/4
            addToDisplayedPrizes(prize4 / 2, result4.getCurrencyCode());          // 2/4
            // Multiplying before dividing truncates only once; prize4 * 7 stays within int only up
            // to 306,783,378 micros.
            addToDisplayedPrizes(prize4 * 3 / 4, result4.getCurrencyCode());      // 3/4
            addToDisplayedPrizes(prize4, result4.getCurrencyCode());              // 4/4
            addToDisplayedPrizes(prize4 * 5 / 4, result4.getCurrencyCode());      // 5/4
            addToDisplayedPrizes(prize4 * 6 / 4, result4.getCurrencyCode());      // 6/4
            addToDisplayedPrizes(prize4 * 7 / 4, result4.getCurrencyCode());      // 7/4

            // now spread 8-16 in 8 equal steps
            int prize4plus1 = prize4 / 4; // step size
            OldTileProductPickerResult result8 = getTileProductsForNumberOfBaseLevelTiles(8);
            int prize8 = result8.getTotalMicroPrize();

            OldTileProductPickerResult result16 = getTileProductsForNumberOfBaseLevelTiles(16);
            int prize16 = result16.getTotalMicroPrize();

            addToDisplayedPrizes(prize8,                                       result16.getCurrencyCode());
            addToDisplayedPrizes(prize8 + prize4plus1,                         result16.getCurrencyCode());
            // From here on, the cap keeps the table from ever showing more than the 16-tile price.
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 2, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 3, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 4, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 5, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 6, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(Math.min(prize8 + prize4plus1 * 7, prize16), result16.getCurrencyCode());
            addToDisplayedPrizes(prize16, result16.getCurrencyCode());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * formatPrice can give null, for example for an unknown currency code, and that null is stored
     * as an entry.
     */
    private void addToDisplayedPrizes(int prize, String currencyCode) {
        String formattedPrize = formatPrice(prize, currencyCode);
        displayedTilePrizes.add(formattedPrize);
    }


    /**
     * Products run largest first, and each is taken as often as it fits. Each product skipped
     * before the first one taken becomes nextProduct, and the one stored before it moves to
     * tileProductAfterNextSmallestProduct. The first product taken ends the walk, and any tiles
     * still needed go to a recursive call. With products 256 down to 4 (unit 4) and 9 requested:
     * 16 is skipped, 8 is taken (1 left), and the recursion takes 4, giving 12 tiles. A request of
     * 0 or less takes nothing.
     */
    public OldTileProductPickerResult getTileProductsForNumberOfBaseLevelTiles(int numberOfRequestedTiles) {

        if (tileProducts == null) {
            return null;
        }
        if (tileProducts.size() == 0) {
            return null;
        }

        OldTileProductPickerResult result = new OldTileProductPickerResult(mapID, numberOfRequestedTiles);

        boolean found = false;
        TileProduct tileProductAfterNextSmallestProduct = null;

        int remainingTiles = numberOfRequestedTiles;
        Iterator<TileProduct> iter = tileProducts.iterator();
        while (!found && iter.hasNext()) {
            TileProduct product = iter.next();
            int tilesAdded = 0;
            // Equivalent to size < remaining + unit. When remaining > 0 the smallest product
            // always passes, so the recursion ends.
            while ((remainingTiles - product.getNumberOfBaseLevelTiles()) + numberOfBaseLevelTilesPerUnitPurchase > 0) {
                result.addTileProduct(product);
                remainingTiles -= product.getNumberOfBaseLevelTiles();
                tilesAdded += product.getNumberOfBaseLevelTiles();
            }
            if (tilesAdded == 0) { // a product that could not be added becomes the next product
                tileProductAfterNextSmallestProduct = result.getNextProduct();
                result.setNextProduct(product);
            }
            if (tilesAdded != 0) {
                if (remainingTiles > 0) { // check for remainder tiles
                    OldTileProductPickerResult remainderResult = getTileProductsForNumberOfBaseLevelTiles(remainingTiles);
                    for (TileProduct product2 : remainderResult.getTileProducts()) {
                        result.addTileProduct(product2);
                    }
                }
                found = true;
            }
        }

        if (result.getMicroPriceIncreaseToNextProduct()<0) {  // the next product alone is cheaper, so take it instead
            TileProduct interpolateProduct = result.getNextProduct();
            // The result is rebuilt, so only the single next product is bought, and the product
            // stored before it becomes the new next.
            result = new OldTileProductPickerResult(mapID, numberOfRequestedTiles);
            result.addTileProduct(interpolateProduct);
            result.setNextProduct(tileProductAfterNextSmallestProduct);
        }

        return result;
    }




    public String formatPrice(int microPrice, String currencyCode) {
        // For example, 2,490,000 micros becomes 2.49 before formatting.
        double price =  (double) microPrice / 1000000.0;
        return formatPrice(price, currencyCode);
    }

    /**
     * Returns null for a null code, or when Currency.getInstance or format throws, such as for a
     * code that is not in ISO 4217. The shared formatter keeps the last currency set.
     */
    public String formatPrice(double price, String currencyCode) {
        if (currencyCode == null) {
            return null;
        }
        try {
            Currency currency = Currency.getInstance(currencyCode);
            currencyFormatter.setCurrency(currency);
            return currencyFormatter.format(price);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks from the map's regular tile products, largest first as the greedy pass expects; the
     * smallest product is the unit of purchase.
     */
    public void setMapID(MapID mapID) {
        this.mapID = mapID;
        // A fresh list on each call, so switching maps drops the previous map's products.
        tileProducts = new ArrayList<TileProduct>();
        for (AppProduct product : mapProducts.getProducts().values()) {
            // Only tile products of this map that hold an initial product pass; in AppProducts,
            // those are the SKUs built with the four-argument constructor.
            if (product instanceof TileProduct && ((TileProduct) product).getMapID() == mapID && ((TileProduct) product).getInitialProduct() != null) {
                tileProducts.add((TileProduct) product);
            }
        }
        tileProducts.sort((a, b) -> b.getNumberOfBaseLevelTiles() - a.getNumberOfBaseLevelTiles());
        // After the descending sort, the last entry is the smallest: 4 for every ladder in
        // AppProducts. The unit is 0 when the map has no tile products, but picks then return null
        // anyway.
        numberOfBaseLevelTilesPerUnitPurchase = tileProducts.isEmpty() ? 0 : tileProducts.get(tileProducts.size() - 1).getNumberOfBaseLevelTiles();
    }

}
