package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for Google Play Billing's ProductDetails (com.android.billingclient), reduced to the
 * price of a product and the offer tokens of a subscription. The stand-in store makes none.
 */
public class ProductDetails {

    private final String productId;
    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final List<String> offerTokens;

    public ProductDetails(String productId, String formattedPrice, long priceAmountMicros, String priceCurrencyCode, List<String> offerTokens) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.offerTokens = offerTokens;
    }

    public String getProductId() { return productId; }
    public String getFormattedPrice() { return formattedPrice; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    /** The offer tokens of a subscription, in the store's order; empty for an in-app product. */
    public List<String> getOfferTokens() { return offerTokens; }
}
