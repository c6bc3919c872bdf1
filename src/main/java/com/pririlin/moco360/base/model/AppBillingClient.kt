/*
 * Wraps one BillingClient for the whole app and routes its results back to callers. getInstance
 * builds the single instance, and its init starts the connection. mBillingClientStateListener then
 * reports each setup result and each drop to the optional state listener and as a broadcast, and
 * it reconnects after every drop. buyProduct stores the product and listener of a purchase flow in
 * two fields. mPurchasesUpdatedListener reads and clears those fields when Play reports back, so
 * the outcome reaches whoever started the flow. The query, consume and acknowledge methods build
 * their params and hand them to the BillingClient.
 */
package com.pririlin.moco360.base.model

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

/**
 * Process-wide wrapper over Google Play Billing. It connects when created and reconnects when the
 * service drops; every connection change goes to the state listener and is broadcast as
 * "<package>.RECEIVER_BILLING_CLIENT_STATE_CHANGE" with the Boolean extra
 * INTENT_BILLING_CLIENT_CONNECTED, sent to this app only.
 */
class AppBillingClient private constructor(private val mContext: Context) {

    /**
     * Extra data a purchase carries for analytics, written out as JSON.
     */
    abstract class DeveloperPayload {
        /**
         * Each subclass decides how its payload is written as JSON.
         */
        abstract fun toJson(): String
    }

    /**
     * Receives the outcome of a buyProduct call: either the purchased-callback chosen by the
     * product's kind, or onPurchaseError with a BillingResponseCode.
     */
    interface OnAppBillingClientListener {
        /**
         * The product is null when the flow's product was neither a SubscriptionProductModel nor a
         * OneTimeProductModel.
         */
        fun onOneTimeProductPurchased(product: OneTimeProductModel?, purchases: List<Purchase>)
        fun onSubscriptionProductPurchased(product: SubscriptionProductModel?, purchases: List<Purchase>)
        /**
         * responseCode is a BillingResponseCode value; getResponseCodeAsString turns it into a
         * name for logs.
         */
        fun onPurchaseError(responseCode: Int)
    }

    /**
     * Only one listener is kept. A failed setup calls neither method; it is only broadcast as
     * false.
     */
    interface OnBillingServiceStateListener {
        fun onBillingServiceConnected()
        fun onBillingServiceDisconnected()
    }

    companion object {
        /**
         * Passed through StringUtils.formatReceiverAction with the context before it becomes the
         * intent action, so a receiver's filter must be built the same way to match.
         */
        private const val RECEIVER_BILLING_CLIENT_STATE_CHANGE = "RECEIVER_BILLING_CLIENT_STATE_CHANGE"
        private const val INTENT_BILLING_CLIENT_CONNECTED = "INTENT_BILLING_CLIENT_CONNECTED"

        /**
         * Volatile so that a thread doing the unlocked first check sees the instance written
         * inside the lock.
         */
        @Volatile
        private var instance: AppBillingClient? = null

        /**
         * Double-checked locking, as AppVerifyProduct does. Only the application context is kept.
         */
        fun getInstance(context: Context): AppBillingClient {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AppBillingClient(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Gives a readable name for logging. Codes not listed fall to the else branch, e.g. 42
         * becomes "UNKNOWN_RESPONSE_CODE (42)".
         */
        fun getResponseCodeAsString(responseCode: Int): String {
            return when (responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
                BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
                BillingResponseCode.OK -> "OK"
                BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
                BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
                BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
                BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
                BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
                BillingResponseCode.ERROR -> "ERROR"
                BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
                BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
                else -> "UNKNOWN_RESPONSE_CODE ($responseCode)"
            }
        }
    }

    /**
     * When null, connection changes are still broadcast.
     */
    private var mOnBillingServiceStateListener: OnBillingServiceStateListener? = null

    // The purchase flow in progress: the product being bought and who hears the outcome.
    private var mPurchasingProduct: InAppProductModel? = null
    /**
     * Both fields are set together in buyProduct and cleared together, either here or when
     * launchBillingFlow fails.
     */
    private var mPurchaseListener: OnAppBillingClientListener? = null

    /**
     * The fields are copied to locals and cleared before any callback runs. A callback that starts
     * another purchase therefore keeps its own new fields, and this update reaches the old
     * listener at most once.
     */
    private val mPurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        val product = mPurchasingProduct
        val listener = mPurchaseListener
        mPurchasingProduct = null
        mPurchaseListener = null
        Logger.d("AppBillingClient -> onPurchasesUpdated -> ${getResponseCodeAsString(billingResult.responseCode)}, purchases: ${purchases?.size}")
        // Without a flow in progress, AppVerifyProduct picks the purchases up from queryPurchases.
        if (listener == null) return@PurchasesUpdatedListener

        // Any non-OK code or a null list counts as an error. For example, a cancel reaches
        // onPurchaseError with USER_CANCELED.
        if (billingResult.responseCode != BillingResponseCode.OK || purchases == null) {
            listener.onPurchaseError(billingResult.responseCode)
        } else if (product is SubscriptionProductModel) {
            listener.onSubscriptionProductPurchased(product, purchases)
        } else {
            listener.onOneTimeProductPurchased(product as? OneTimeProductModel, purchases)
        }
    }

    /**
     * Only an OK setup result counts as connected.
     */
    private val mBillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val isConnected = billingResult.responseCode == BillingResponseCode.OK
            Logger.d("AppBillingClient -> onBillingSetupFinished -> ${getResponseCodeAsString(billingResult.responseCode)}")
            if (isConnected) {
                mOnBillingServiceStateListener?.onBillingServiceConnected()
            }
            sendBillingClientStateBroadcast(isConnected)
        }

        override fun onBillingServiceDisconnected() {
            Logger.d("AppBillingClient -> onBillingServiceDisconnected -> reconnecting")
            mOnBillingServiceStateListener?.onBillingServiceDisconnected()
            sendBillingClientStateBroadcast(false)
            // Restarts with this same listener, so the next setup result is again reported and
            // broadcast.
            mBillingClient.startConnection(this)
        }
    }

    /**
     * Must stay declared after mPurchasesUpdatedListener. Property initializers run top to bottom,
     * so an earlier position would pass that listener to setListener as null.
     */
    private val mBillingClient: BillingClient = BillingClient.newBuilder(mContext)
        .setListener(mPurchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    /**
     * init runs after all property initializers, so the client and both listeners exist when the
     * connection starts.
     */
    init {
        mBillingClient.startConnection(mBillingClientStateListener)
    }

    /**
     * False until setup succeeds, and again after a disconnect until the reconnect succeeds.
     */
    fun isConnectedToBillingService(): Boolean {
        return mBillingClient.isReady
    }

    fun setOnBillingServiceStateListener(listener: OnBillingServiceStateListener?) {
        mOnBillingServiceStateListener = listener
    }

    /**
     * Starts the Play purchase flow for the product's SkuDetails. The outcome goes to the listener:
     * the purchased-callback matching the product's kind, or onPurchaseError with the response code
     * (ITEM_UNAVAILABLE when the product has no SkuDetails yet).
     */
    fun buyProduct(activity: Activity, product: InAppProductModel, listener: OnAppBillingClientListener) {
        // Fails before touching the flow fields, so a flow already in progress keeps its product
        // and listener.
        val skuDetails = product.skuDetails
        if (skuDetails == null) {
            listener.onPurchaseError(BillingResponseCode.ITEM_UNAVAILABLE)
            return
        }

        // Recorded before launching, because mPurchasesUpdatedListener reads them when Play
        // reports back. A second call before that report replaces the first flow's product and
        // listener.
        mPurchasingProduct = product
        mPurchaseListener = listener
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val result = mBillingClient.launchBillingFlow(activity, flowParams)
        // A failed launch is reported at once, and the fields are cleared so a later update is not
        // credited to this product.
        if (result.responseCode != BillingResponseCode.OK) {
            mPurchasingProduct = null
            mPurchaseListener = null
            listener.onPurchaseError(result.responseCode)
        }
    }

    /**
     * skuType is BillingClient.SkuType.INAPP or SUBS. The results arrive later on the given
     * listener.
     */
    fun querySkuDetailsAsync(skuList: List<String>, skuType: String, listener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        mBillingClient.querySkuDetailsAsync(params, listener)
    }

    /**
     * Returns at once with the store's current purchases of skuType and a response code.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        return mBillingClient.queryPurchases(skuType)
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        mBillingClient.consumeAsync(params, listener)
    }

    fun acknowledgePurchase(purchaseToken: String, listener: AcknowledgePurchaseResponseListener) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        mBillingClient.acknowledgePurchase(params, listener)
    }

    /**
     * True when an owned in-app product or subscription has this sku. Answers at once, from the
     * purchases the store currently returns.
     */
    fun hasBought(iap: String, onResult: (Boolean) -> Unit) {
        // any stops at the first type that matches, so subscriptions are queried only when no
        // in-app purchase has the sku. A non-OK result or a null list counts as not bought for
        // that type.
        val hasBought = arrayOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS).any { skuType ->
            val result = queryPurchases(skuType)
            result.responseCode == BillingResponseCode.OK && result.purchasesList?.any { it.sku == iap } == true
        }
        onResult(hasBought)
    }

    /**
     * True when the store returns a subscription in the purchased state (not pending).
     */
    fun hasValidSubscription(): Boolean {
        // Any purchased subscription counts, whatever its sku.
        val result = queryPurchases(BillingClient.SkuType.SUBS)
        return result.responseCode == BillingResponseCode.OK &&
                result.purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true
    }

    /**
     * isConnected is false both after a failed setup and after a disconnect.
     */
    private fun sendBillingClientStateBroadcast(isConnected: Boolean) {
        // MainActivity registers for this action; the package keeps the broadcast inside the app.
        val intent = Intent(StringUtils.formatReceiverAction(mContext, RECEIVER_BILLING_CLIENT_STATE_CHANGE))
            .setPackage(mContext.packageName)
            .putExtra(INTENT_BILLING_CLIENT_CONNECTED, isConnected)
        mContext.sendBroadcast(intent)
    }
}
