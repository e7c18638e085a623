package com.android.billingclient.api;

/**
 * STAND-IN for Google Play Billing's BillingClientStateListener (com.android.billingclient).
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
