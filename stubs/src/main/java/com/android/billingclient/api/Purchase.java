// Stand-in for Play Billing's Purchase (and Purchase.PurchasesResult): a purchase read from its
// JSON and signature, as the real class does.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Play Billing's Purchase compares purchases by their JSON and signature, but this stub keeps
 * Object's equals and hashCode, so two purchases from the same JSON are not equal.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() { return json.optString("productId"); }

    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getDeveloperPayload() { return json.optString("developerPayload"); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() { return billingResult; }

        public int getResponseCode() { return billingResult.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
