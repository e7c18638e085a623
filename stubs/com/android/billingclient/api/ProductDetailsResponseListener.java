package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for Google Play Billing's ProductDetailsResponseListener (com.android.billingclient).
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
