package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * STAND-IN for Google Play Billing's Purchase (com.android.billingclient), which no registry
 * serves to this build: a purchase record read from its JSON, with the members the app calls.
 * No code of this build makes one from a store; the billing stand-ins answer "unpaid".
 */
public class Purchase {

    /** Purchase states, as the real library numbers them. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final JSONObject json;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
        this.signature = signature;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        if (json.has("productId")) skus.add(json.optString("productId"));
        return skus;
    }

    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
    public String getPackageName() { return json.optString("packageName"); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public String getDeveloperPayload() { return json.optString("developerPayload"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getOrderId() { return json.optString("orderId"); }
    public String getSignature() { return signature; }
}
