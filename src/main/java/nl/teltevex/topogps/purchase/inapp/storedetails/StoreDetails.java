package nl.teltevex.topogps.purchase.inapp.storedetails;

import java.util.HashMap;
import java.util.List;

import nl.teltevex.topogps.purchase.inapp.products.AppProduct;

/**
 * The prices and subscription offers the store reported, per SKU. Empty until the store answers.
 */
public class StoreDetails {

    private final HashMap<String, Price>        prices      = new HashMap<>();
    private final HashMap<String, List<String>> offerTokens = new HashMap<>();

    public void setDetails(String sku, Price price, List<String> subscriptionOfferTokens) {
        prices.put(sku, price);
        offerTokens.put(sku, subscriptionOfferTokens);
    }

    /** The product's price, or null when the store has not reported it. */
    public Price getPrice(AppProduct product) {
        return prices.get(product.getSku());
    }

    /** The first offer of the subscription, or null when the store reported none. */
    public String getFirstSubscriptionOfferToken(String sku) {
        List<String> tokens = offerTokens.get(sku);
        if (tokens == null || tokens.isEmpty()) return null;
        return tokens.get(0);
    }
}
