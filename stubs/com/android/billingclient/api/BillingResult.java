package com.android.billingclient.api;

/**
 * STAND-IN for Google Play Billing's BillingResult (com.android.billingclient; not served by the
 * registries this build uses): the response code of a billing call.
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
