package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for Google Play Billing's PurchasesResponseListener (com.android.billingclient): the
 * purchases the user owns.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
