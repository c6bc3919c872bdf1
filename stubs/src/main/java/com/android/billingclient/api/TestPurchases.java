// Test-only control of the Play Billing stand-in (not part of Play Billing; nothing in the app
// calls it). approveNext(sku) makes the next launchBillingFlow for that sku complete with OK and a
// new unacknowledged Purchase, which queryPurchases then returns until it is consumed.
// ownedFromEarlierRun(packageName, sku, skuType) puts such a purchase in the store without a flow,
// as one an earlier run of the app bought and did not get verified. reset() empties the stand-in
// store (approvals and owned purchases).
package com.android.billingclient.api;

public final class TestPurchases {
    private TestPurchases() {}

    public static void approveNext(String sku) {
        synchronized (BillingClient.OWNED) {
            BillingClient.APPROVED.add(sku);
        }
    }

    public static void ownedFromEarlierRun(String packageName, String sku, String skuType) {
        synchronized (BillingClient.OWNED) {
            BillingClient.owned(skuType).add(BillingClient.newPurchase(packageName, sku));
        }
    }

    public static void reset() {
        synchronized (BillingClient.OWNED) {
            BillingClient.APPROVED.clear();
            BillingClient.OWNED.clear();
        }
    }
}
