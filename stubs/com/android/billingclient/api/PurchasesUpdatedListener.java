package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient): told
 * how a purchase flow ended; purchases is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
