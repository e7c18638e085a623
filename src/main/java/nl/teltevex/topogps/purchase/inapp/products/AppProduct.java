package nl.teltevex.topogps.purchase.inapp.products;

/**
 * A product sold in the store, known by its SKU.
 */
public abstract class AppProduct {

    /**
     * The kind of product; the raw value is sent to the tile purchase server as "productType".
     */
    public enum AppProductType {
        MAP(0),
        TILES(1),
        SUBSCRIPTION(2),
        LAYER(3);

        private final int rawValue;

        AppProductType(int rawValue) {
            this.rawValue = rawValue;
        }

        public int getRawValue() {
            return rawValue;
        }
    }

    private final String sku;

    protected AppProduct(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public abstract AppProductType getType();
}
