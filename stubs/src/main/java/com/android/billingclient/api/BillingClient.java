// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 2.x/3.x API),
// answering as a store where nothing is paid for:
// - startConnection connects at once (callback on the main looper); every other answer is also
//   delivered on the main looper.
// - querySkuDetailsAsync returns details for every sku asked for, at a fixed price computed from
//   the sku: tier = floorMod(sku.hashCode(), 10), price = tier + 0.99 USD ("$<tier>.99",
//   price_amount_micros tier * 1000000 + 990000), no introductory price.
// - launchBillingFlow ends with USER_CANCELED and no purchase, unless a test has called
//   TestPurchases.approveNext(sku): then that one flow ends with OK and a new, unacknowledged
//   Purchase (random token, empty signature and developer payload), kept by queryPurchases until
//   consumed (in-app) and marked acknowledged by acknowledgePurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The store, one per process: skus a test approved for their next flow, and owned purchases
    // by sku type. Guarded by OWNED.
    static final Set<String> APPROVED = new HashSet<>();
    static final Map<String, List<Purchase>> OWNED = new HashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Play Billing binds to the Play Store service and may later call
     * onBillingServiceDisconnected, but this stub never calls it, so reconnect code never runs
     * against it.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        if (!ready) {
            post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) list.add(details(sku, params.getSkuType()));
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        synchronized (OWNED) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned(skuType)));
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        SkuDetails sku = params.skuDetails;
        List<Purchase> bought = null;
        synchronized (OWNED) {
            if (APPROVED.remove(sku.getSku())) {
                Purchase purchase = newPurchase(context.getPackageName(), sku.getSku());
                owned(sku.getType()).add(purchase);
                bought = Collections.singletonList(purchase);
            }
        }
        List<Purchase> purchases = bought;
        int code = purchases != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        post(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * Play Billing answers SERVICE_DISCONNECTED here and in acknowledgePurchase while the client
     * is not ready, but this stub skips that check and acts on the store even before
     * startConnection.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        boolean consumed;
        synchronized (OWNED) {
            consumed = owned(SkuType.INAPP).removeIf(p -> p.getPurchaseToken().equals(token));
        }
        post(() -> l.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        String token = params.getPurchaseToken();
        boolean found = false;
        synchronized (OWNED) {
            for (List<Purchase> list : OWNED.values()) {
                for (ListIterator<Purchase> it = list.listIterator(); it.hasNext(); ) {
                    Purchase p = it.next();
                    if (p.getPurchaseToken().equals(token)) {
                        it.set(copy(p));
                        found = true;
                    }
                }
            }
        }
        int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    static List<Purchase> owned(String skuType) {
        return OWNED.computeIfAbsent(skuType, k -> new ArrayList<>());
    }

    private static SkuDetails details(String sku, String skuType) {
        int tier = Math.floorMod(sku.hashCode(), 10);
        try {
            return new SkuDetails(new JSONObject()
                    .put("productId", sku).put("type", skuType).put("title", sku).put("description", sku)
                    .put("price", String.format(Locale.US, "$%d.99", tier))
                    .put("price_amount_micros", tier * 1_000_000L + 990_000L)
                    .put("price_currency_code", "USD").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Purchase newPurchase(String packageName, String sku) {
        try {
            return new Purchase(new JSONObject()
                    .put("orderId", "GPA.stand-in." + UUID.randomUUID()).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase copy(Purchase acknowledged) {
        try {
            return new Purchase(new JSONObject(acknowledged.getOriginalJson()).put("acknowledged", true).toString(),
                    acknowledged.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing records this call, and its build() throws IllegalArgumentException if it
         * was never made; here it does nothing, and build() checks only the listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }
}
