package nl.teltevex.topogps.purchase.inapp.storedetails;

/**
 * A store price: the text the store shows, and the amount in micro-units of its currency.
 */
public class Price {

    private final String formattedPrice;
    private final long   microPrice;
    private final String currencyCode;

    public Price(String formattedPrice, long microPrice, String currencyCode) {
        this.formattedPrice = formattedPrice;
        this.microPrice = microPrice;
        this.currencyCode = currencyCode;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getMicroPrice() {
        return microPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
