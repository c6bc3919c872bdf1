/*
 * Keeps a singleton queue of Play Billing purchases, checks each one with the store server, then
 * consumes or acknowledges it on the device and reports the outcome through a broadcast and
 * analytics. startJob fills the shared product list from the billing client's cached purchases and
 * launches one background coroutine. That coroutine keeps taking the last product, fetching its
 * SkuDetails, posting its token to the server and, on success, consuming or acknowledging it
 * before removing it. Failures move the product to the front and wait longer, so the loop cycles
 * until the list is empty or stopJob cancels it. singleVerify runs the same server-then-billing
 * sequence once for a fresh purchase and reports through callbacks instead of the queue.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.text.TextUtils

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.extention.hasIntroductoryPrice
import com.pririlin.moco360.extention.isSubscription
import com.pririlin.moco360.extention.toAnalyticFailed
import com.pririlin.moco360.extention.toAnalyticSuccessful
import com.pririlin.moco360.service.StoreServices

import java.util.Locale
import java.util.Vector

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

/**
 * Instances come only from getInstance, so the init block below runs once per process, on first
 * creation.
 */
class AppVerifyProduct private constructor(
        private val mContext: Context,
        private val mStoreServices: StoreServices,
        private val mAppBillingClient: AppBillingClient,
        private val mAppSharedPref: AppSharedPreference
) {

    /**
     * The running queue loop; while it is null or no longer active, startJobInternal is free to
     * launch a new one.
     */
    private var mJob: Job? = null

    // Vector has been synchronized
    private val mProductList = Vector<Product>()

    /**
     * Last exchange rate fetched; it is reused while later purchases share its currency, so the
     * network is hit only when the currency changes.
     */
    private var mExchangeRateInfo: ExchangeRateInfo? = null

    companion object {

        /**
         * The loop waits MIN_DELAY_MILLIS after a successful step and MAX_DELAY_MILLIS after any
         * failure; MIN_DELAY_MILLIS is also the poll interval used while waiting for billing
         * callbacks.
         */
        private const val MIN_DELAY_MILLIS: Long = 50L
        private const val MAX_DELAY_MILLIS: Long = 5000L

        private const val USD = "USD"
        /**
         * Keys of the map sent by sendBroadcast, public so receivers can read the values back.
         */
        const val VERIFY_PURCHASE = "VERIFY_PURCHASE"
        const val VERIFY_SIGNATURE = "VERIFY_SIGNATURE"
        const val VERIFY_SKU_TYPE = "VERIFY_SKU_TYPE"
        const val IS_PLATINUM = "IS_PLATINUM"

        private const val EXCHANGE_RATE_URL = "https://free.currconv.com/api/v7/convert?compact=ultra&apiKey=YOUR_API_KEY&q="

        @Volatile
        private var instance: AppVerifyProduct? = null

        /**
         * Double-checked locking on the companion object; the arguments only matter on the first
         * call, and later calls return the existing instance whatever they pass. The application
         * context is stored so the singleton does not keep the caller's context.
         */
        fun getInstance(context: Context, storeServices: StoreServices, appBillingClient: AppBillingClient, sharedPreference: AppSharedPreference): AppVerifyProduct {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AppVerifyProduct(context.applicationContext, storeServices, appBillingClient, sharedPreference)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * One queue entry: the purchase, its sku type (INAPP or SUBS) and the analytics payload parsed
     * from its developerPayload, or null.
     */
    class Product(val purchase: Purchase, val skuType: String, val payload: AnalyticPayload?)

    /**
     * Replaces the list with what the billing client currently reports. In-app purchases are all
     * added whatever their state, while subscriptions are added only when not yet acknowledged. A
     * failed query for one type just leaves that type out, and an empty developerPayload gives a
     * null payload.
     */
    private fun loadData() {
        mProductList.clear()
        val queryAll = mAppBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (queryAll.responseCode == BillingClient.BillingResponseCode.OK) {
            queryAll.purchasesList?.forEach {
                Logger.d("V-IAP -> loadData INAPP: ${it.originalJson}")
                val payload = if (TextUtils.isEmpty(it.developerPayload))
                    null
                else
                    AnalyticPayload.fromJson(it.developerPayload)

                mProductList.add(Product(it, BillingClient.SkuType.INAPP, payload))
            }
        }

        val querySubscription = mAppBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (querySubscription.responseCode == BillingClient.BillingResponseCode.OK) {
            querySubscription.purchasesList?.forEach {
                Logger.d("V-IAP -> loadData SUB: ${it.originalJson}")
                // Only subscriptions that are not acknowledged yet need verifying
                if (!it.isAcknowledged) {
                    val payload = if (TextUtils.isEmpty(it.developerPayload))
                        null
                    else
                        AnalyticPayload.fromJson(it.developerPayload)

                    mProductList.add(Product(it, BillingClient.SkuType.SUBS, payload))
                }
            }
        }
    }

    /**
     * When the billing service is not connected yet, the job starts from the connect callback;
     * each connection callback calls startJob, which returns early while a loop is running.
     * Disconnects are ignored.
     */
    init {
        if (!mAppBillingClient.isConnectedToBillingService()) {
            mAppBillingClient.setOnBillingServiceStateListener(object : AppBillingClient.OnBillingServiceStateListener {
                override fun onBillingServiceConnected() {
                    Logger.d("V-IAP -> onBillingServiceConnected start job")
                    startJob()
                }

                override fun onBillingServiceDisconnected() {}

            })
        } else {
            Logger.d("V-IAP -> start job")
            startJob()
        }
    }

    private fun isJobActive(): Boolean {
        return mJob != null && mJob!!.isActive
    }

    /**
     * Synchronized on the instance together with startJob and stopJob, so the active-job check and
     * the launch cannot interleave and start two loops. The loop ends once the list is empty,
     * which is why add calls this again to restart it.
     */
    @Synchronized
    private fun startJobInternal() {
        if (isJobActive()) return

        mJob = GlobalScope.launch {
            while (mProductList.isNotEmpty() && isActive) {
                var delayTime = MIN_DELAY_MILLIS
                try {
                    if (!isActive) break

                    // Always the newest element. Because failed products are reinserted at index
                    // 0, the list rotates: with [A, B, C], C is tried; if it fails the list
                    // becomes [C, A, B] and B is tried next.
                    val product = getLast()

                    val productDetail = getProductDetail(product)

                    // Without SkuDetails the purchase cannot be tracked, so it is rotated and
                    // retried later. The continue still passes through the finally block, so the
                    // long delay applies.
                    if (productDetail == null) {
                        remove(product)
                        addFront(product)
                        delayTime = MAX_DELAY_MILLIS
                        continue
                    }

                    if (!isActive) break

                    val verifyResponse = verifyViaPulse(product)
                    // Success needs both a 2xx HTTP status and a body whose isSuccess is true;
                    // anything else takes the rotate branch below.
                    val verifyResult = verifyResponse.isSuccessful && verifyResponse.body()?.isSuccess == true
                    Logger.d("V-IAP -> Verify Pulse server OK: $verifyResult")

                    if (!isActive) break

                    if (verifyResult) {
                        // Consume or acknowledge the product
                        val consumeResult = acknowledgeProductSuccess(product)
                        if (consumeResult != null && (consumeResult.responseCode == BillingClient.BillingResponseCode.OK)) {
                            Logger.d("V-IAP -> Acknowledge product OK: true")
                            remove(product)
                            sendBroadcast(product)
                            trackPurchaseSuccessful(product, productDetail, mAppSharedPref)
                        } else {
                            delayTime = MAX_DELAY_MILLIS
                        }
                    } else {
                        // Move the product to the front so the other products are tried first
                        remove(product)
                        addFront(product)
                        delayTime = MAX_DELAY_MILLIS
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    delayTime = MAX_DELAY_MILLIS
                } finally {
                    Logger.d("V-IAP -> Number of product needs to verify: ${mProductList.size}")
                    Logger.d("V-IAP -> =======================================================")
                    // Runs after every pass, including continue and break; delay also throws on
                    // cancellation, which ends the loop after stopJob.
                    delay(delayTime)
                }
            }
        }
    }

    /**
     * Runs outside the queue, so mJob and stopJob do not affect it. GlobalScope.launch uses
     * Dispatchers.Default here, so onSuccess and onError are called on a background thread.
     * Analytics are sent only when skuDetails is given, and onSuccess is called before the
     * broadcast.
     */
    fun singleVerify(
            purchase: Purchase,
            skuType: String,
            payload: AnalyticPayload?,
            skuDetails: SkuDetails?,
            onSuccess: () -> Unit,
            onError: (Int, String) -> Unit
    ) {

        GlobalScope.launch {
            val product = Product(purchase, skuType, payload)
            try {
                val verifyResponse = verifyViaPulse(product)
                val verifyResult = verifyResponse.isSuccessful && verifyResponse.body()?.isSuccess == true
                Logger.d("V-IAP -> Verify Pulse server OK: $verifyResult")

                if (!verifyResult) {
                    // Server-side failure: the code and message come from the response body when
                    // it carries an error, otherwise from the HTTP status.
                    val (errorCode, errorMessage) = parseError(verifyResponse)
                    skuDetails?.let {
                        trackPurchaseFailed(product, it, mAppSharedPref, errorCode, errorMessage)
                    }
                    onError(errorCode, errorMessage)
                    return@launch
                }

                val consumeResult = acknowledgeProductSuccess(product)
                if (consumeResult != null && (consumeResult.responseCode == BillingClient.BillingResponseCode.OK)) {
                    onSuccess()
                    sendBroadcast(product)
                    skuDetails?.let {
                        trackPurchaseSuccessful(product, it, mAppSharedPref)
                    }
                } else {
                    val errorMessage = consumeResult?.debugMessage
                    // Code 0 stands for no BillingResult at all, and the message stays empty when
                    // the billing result has no debug message.
                    val errorCode = consumeResult?.responseCode ?: 0
                    val message = if (errorMessage != null) {
                        "Error from Google: $errorMessage"
                    } else {
                        ""
                    }
                    skuDetails?.let {
                        trackPurchaseFailed(product, it, mAppSharedPref, errorCode, message)
                    }
                    onError(errorCode, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, network ones included, is reported with code 0.
                val errorMessage = e.message ?: "[Dev log] Verify IAP has an unmanaged exception"
                skuDetails?.let {
                    trackPurchaseFailed(product, it, mAppSharedPref, 0, errorMessage)
                }
                onError(0, errorMessage)
            }
        }
    }

    /**
     * Prefers the error object inside the body; otherwise uses the HTTP status. For example, a 500
     * reply with no parsable body gives (500, the status message), and a null message becomes an
     * empty string.
     */
    private fun parseError(verifyResponse: Response<BaseResponseModel>): Pair<Int, String> {
        val errorCode: Int
        val errorMessage: String
        val baseResponseModel = verifyResponse.body()
        val error = baseResponseModel?.error
        if (error != null) {
            errorCode = error.code
            errorMessage = error.message ?: ""
        } else {
            errorCode = verifyResponse.code()
            errorMessage = verifyResponse.message() ?: ""
        }
        return Pair(errorCode, errorMessage)
    }

    /**
     * Turns the asynchronous SkuDetails query into a suspend call by polling a flag every 50 ms.
     * The flag is set on any callback, failures included, so the wait ends; the result is the
     * first detail, or null on a non-OK code or an empty list. Until the callback fires, the
     * coroutine keeps polling unless it is cancelled.
     */
    internal suspend fun getProductDetail(product: Product): SkuDetails? {
        var productDetail: SkuDetails? = null
        var isGetProductDetailSuccess: Boolean? = null

        mAppBillingClient.querySkuDetailsAsync(arrayListOf(product.purchase.sku), product.skuType, SkuDetailsResponseListener { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                productDetail = skuDetailsList.first()
            }
            isGetProductDetailSuccess = true
        })

        while (isGetProductDetailSuccess == null) {
            delay(MIN_DELAY_MILLIS)
        }

        return productDetail
    }

    /**
     * Same polling pattern. INAPP purchases are consumed, so they can be bought again, and
     * subscriptions are acknowledged; the BillingResult from the callback is returned as is.
     */
    internal suspend fun acknowledgeProductSuccess(product: Product): BillingResult? {
        var result: BillingResult? = null
        var isConsumeSuccess: Boolean? = null

        if (product.skuType == BillingClient.SkuType.INAPP) {
            mAppBillingClient.consumeAsync(
                    product.purchase.purchaseToken,
                    ConsumeResponseListener { billingResult, _ ->
                        result = billingResult
                        isConsumeSuccess = true
                    })
        } else {
            mAppBillingClient.acknowledgePurchase(
                    product.purchase.purchaseToken,
                    AcknowledgePurchaseResponseListener { billingResult ->
                        result = billingResult
                        isConsumeSuccess = true
                    })
        }

        while (isConsumeSuccess == null) {
            delay(MIN_DELAY_MILLIS)
        }

        return result
    }

    /**
     * Blocks the calling coroutine's thread with execute(); the server receives os 1, the sku and
     * the purchase token. Network exceptions propagate to the callers' catch blocks.
     */
    internal suspend fun verifyViaPulse(product: Product): Response<BaseResponseModel> {
        val params = hashMapOf<String, Any>(
                "os" to 1,
                "iap_product_id" to product.purchase.sku,
                "receipt_data" to product.purchase.purchaseToken
        )

        val requestBody = BaseViewModel.mapToRequestBody(params)
        Logger.d("V-IAP -> Verifying a product: $params")
        return mStoreServices.verifyProductRequest(requestBody).execute()
    }

    /**
     * isPlatinum is true when the sku contains the substring "month.platinum"; receivers also get
     * the purchase's original JSON and signature for their own checks.
     */
    private fun sendBroadcast(product: Product) {
        Logger.d("V-IAP -> Send broadcast after verifying a product")
        val sku = product.purchase.sku
        val isPlatinumProduct = sku.contains("month.platinum")

        val intentResponse = HashMap<String, Any?>()
        intentResponse[VERIFY_PURCHASE] = product.purchase.originalJson
        intentResponse[VERIFY_SIGNATURE] = product.purchase.signature
        intentResponse[VERIFY_SKU_TYPE] = product.skuType
        intentResponse[IS_PLATINUM] = isPlatinumProduct

        BroadcastUtil.sendBroadcast(mContext, "RECEIVER_VERIFY_PRODUCT_SUCCESS", intentResponse)
    }

    /**
     * The payload's userId is used only when positive; otherwise the stored user model's id is
     * returned, which may be null, and callers then fall back to 0.
     */
    private fun getUserId(product: Product?, appSharedPref: AppSharedPreference): Long? {
        val analyticPayload = product?.payload
        val userId = analyticPayload?.userId
        if (userId != null && userId > 0) {
            return userId
        }

        val user = appSharedPref.userModel
        return user?.id
    }

    /**
     * With a payload the purchase is tracked as is. Without one, a payload is built whose revenue
     * is converted to USD using the cached rate or a freshly fetched one.
     */
    internal suspend fun trackPurchaseSuccessful(
            product: Product,
            skuDetails: SkuDetails,
            appSharedPref: AppSharedPreference
    ) {
        val userId = getUserId(product, appSharedPref) ?: 0L

        var analyticPayload = product.payload
        if (analyticPayload != null) {
            IAPAnalytic.trackPurchaseSuccessful(
                skuDetails.toAnalyticSuccessful(userId.toString(), skuDetails, analyticPayload)
            )
            IAPAnalytic.trackTenjinTransaction(skuDetails, product.purchase)
            return
        }

        var exchangeRateInfo = mExchangeRateInfo
        val currencyCode = skuDetails.priceCurrencyCode.toUpperCase(Locale.ENGLISH)

        // The cached rate is reused only when its source currency matches: a cached EUR rate with
        // a EUR purchase skips the network. USD purchases get a rate of 1 without any request.
        if (exchangeRateInfo == null || !currencyCode.equals(exchangeRateInfo.from, ignoreCase = true)) {
            // The USD to USD exchange rate is 1
            exchangeRateInfo = when {
                USD.equals(currencyCode, ignoreCase = true) -> ExchangeRateInfo(USD, USD, 1.0F)
                else -> getExchangeRate(currencyCode)
            }
        }

        exchangeRateInfo?.apply {
            Logger.d("V-IAP -> trackPurchaseSuccessful -> exchangeRateInfo: $exchangeRateInfo")
            // Subscriptions with an introductory price are tracked with that price
            val priceAmountMicros = if (skuDetails.isSubscription && skuDetails.hasIntroductoryPrice) {
                skuDetails.introductoryPriceAmountMicros
            } else {
                skuDetails.priceAmountMicros
            }
            // The result stays in micros: 4.99 EUR is 4990000 micros, and with a rate of 1.1 that
            // gives 5489000.0.
            val revenueInUsd = priceAmountMicros.toDouble() * this.rate
            analyticPayload = AnalyticPayload(userId, "", 0, revenueInUsd, USD)
        }

        // Without an exchange rate the payload stays null
        mExchangeRateInfo = exchangeRateInfo
        IAPAnalytic.trackPurchaseSuccessful(
                skuDetails.toAnalyticSuccessful(userId.toString(), skuDetails, analyticPayload)
        )

        IAPAnalytic.trackTenjinTransaction(skuDetails, product.purchase)
    }

    /**
     * Reports the failure with the payload the purchase carried, which may be null, and a user id
     * of 0 when none is known.
     */
    private fun trackPurchaseFailed(
            product: Product,
            skuDetails: SkuDetails,
            appSharedPref: AppSharedPreference,
            errorCode: Int,
            errorMessage: String
    ) {
        val userId = getUserId(product, appSharedPref) ?: 0L

        IAPAnalytic.trackPurchaseFailed(
                skuDetails.sku,
                skuDetails.toAnalyticFailed(userId.toString(), skuDetails, product.payload, errorCode, errorMessage)
        )
    }

    /**
     * last() throws on an empty list; inside the loop that lands in the catch block.
     */
    private fun getLast(): Product {
        return mProductList.last()
    }

    private fun remove(product: Product) {
        mProductList.remove(product)
    }

    private fun addFront(product: Product) {
        mProductList.add(0, product)
    }

    /**
     * Appends at the end, so the newest purchase is processed next; it does not reload from the
     * billing client, and it starts the loop if none is running.
     */
    fun add(purchase: Purchase, skuType: String, payload: AnalyticPayload?) {
        mProductList.add(Product(purchase, skuType, payload))
        startJobInternal()
    }

    /**
     * Reloads only when no loop is running, because loadData clears the list the loop is working
     * through.
     */
    @Synchronized
    fun startJob() {
        if (isJobActive()) return
        loadData()
        startJobInternal()
    }

    /**
     * Cancellation takes effect at the loop's next isActive check or delay. Pending products are
     * dropped here and come back only through the next startJob or add.
     */
    @Synchronized
    fun stopJob() {
        mJob?.cancel()
        mJob = null
        mProductList.clear()
        Logger.d("V-IAP -> [Stop Job]")
    }

    /**
     * True when the billing client reports any subscription purchase, acknowledged or not; false
     * when the query fails or returns nothing.
     */
    fun hasSubscriptionProduct(): Boolean {
        val result = mAppBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchaseHistoryRecordList = result.purchasesList
            if (!purchaseHistoryRecordList.isNullOrEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * Requests a pair key such as "EUR_USD" and expects a JSON object that maps that key to the
     * rate. A missing key, a rate of zero or below, or any exception yields null. The request
     * blocks the calling coroutine's thread.
     */
    internal suspend fun getExchangeRate(currencyCode: String): ExchangeRateInfo? {
        var fromCurrencyValue = 0F

        try {
            val fromCurrencyParam = "${currencyCode}_$USD"

            val remoteResponse = mStoreServices.getExchangeRate("$EXCHANGE_RATE_URL$fromCurrencyParam").execute()
            if (remoteResponse.isSuccessful) {
                val resultStr = remoteResponse.body()?.string() ?: ""
                val jsonObject = JSONObject(resultStr)
                if (jsonObject.has(fromCurrencyParam)) {
                    fromCurrencyValue = jsonObject.getString(fromCurrencyParam).toFloat()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return if (fromCurrencyValue <= 0)
            null
        else
            ExchangeRateInfo(currencyCode, USD, fromCurrencyValue)
    }

    /**
     * rate converts an amount in from into to by multiplication; this code only ever uses USD as
     * to.
     */
    class ExchangeRateInfo(val from: String, val to: String, val rate: Float) {
        override fun toString(): String {
            return "from: $from, to: $to, rate: $rate"
        }
    }
}
