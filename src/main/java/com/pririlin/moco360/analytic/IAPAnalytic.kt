/*
 * Turns store views and purchase results into analytics events sent through the inherited
 * mAnalytics. Each of the thirteen view trackers runs one cycle: load the stored count from
 * mAnalytics when the in-memory counter is 0, increment it, send a "Miss Conversion Opportunities"
 * event and drop back to 0 on reaching MISS_CONVERSION_COUNT, then store the count with
 * updateValueLocally. Purchase failures go through a shared count map, so only every third failure
 * per key is reported. Success events and the Tenjin transaction are sent on every call, and
 * reset() clears the in-memory counts so the next view call reloads them.
 */
package com.pririlin.moco360.analytic

import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pririlin.moco360.extention.parsePriceToDouble

object IAPAnalytic : BaseAnalytic() {

    /**
     * One in-memory view counter per tracker method below. A value of 0 means both "not loaded
     * yet" and "just fired", so either case reloads the stored count from mAnalytics on the next
     * call.
     */
    private var mCoinPopupViewed2Times = 0
    private var mCoinStoreFromGiftStoreViewed2Times = 0
    private var mSpecialOfferPopupViewed2Times = 0
    private var mOutOfCoinPopupViewed2Times = 0
    private var mMultiSubsPopupViewed2Times = 0
    private var mPlatinumStoreViewed2Times = 0
    private var mVipStoreViewed2Times = 0
    private var mGiftStoreViewed2Times = 0
    private var mCoinStoreViewed2Times = 0
    private var mPropertyStoreViewed2Times = 0
    private var mVipPopupViewed2Times = 0
    private var mPlatinumPopupViewed2Times = 0
    private var mDailyFreeFemalePopupViewed2Times = 0

    /**
     * Number of views needed to fire. With 2, the second counted view sends the event and the
     * counter restarts at 0.
     */
    private const val MISS_CONVERSION_COUNT = 2

    /**
     * Clears only in-memory state: the failure map and all thirteen counters. Nothing is written
     * through updateValueLocally here, so the next tracker call reloads whatever mAnalytics
     * reports.
     */
    override fun reset() {
        mPurchaseFailedCountMap.clear()
        mCoinPopupViewed2Times = 0
        mCoinStoreFromGiftStoreViewed2Times = 0
        mSpecialOfferPopupViewed2Times = 0
        mOutOfCoinPopupViewed2Times = 0
        mMultiSubsPopupViewed2Times = 0
        mPlatinumStoreViewed2Times = 0
        mVipStoreViewed2Times = 0
        mGiftStoreViewed2Times = 0
        mCoinStoreViewed2Times = 0
        mPropertyStoreViewed2Times = 0
        mVipPopupViewed2Times = 0
        mPlatinumPopupViewed2Times = 0
        mDailyFreeFemalePopupViewed2Times = 0
    }

    /**
     * Failure counts keyed by iapId, plus the fixed PRODUCT_PURCHASE key used by
     * trackProductPurchaseFailed. Stored values stay between 0 and 2, because hitting 3 writes 0.
     */
    private val mPurchaseFailedCountMap = HashMap<String, Int>()
    private const val PRODUCT_PURCHASE = "PRODUCT_PURCHASE"

    /**
     * Track failed transaction purchase
     * @iapId is Id of item
     * @properties is bundle properties
     */
    fun trackPurchaseFailed(iapId: String, properties: Bundle){
        // Example for one iapId: the first two calls store 1 and 2. The third computes 3, sends
        // "Payment Failed" and stores 0, so the cycle repeats every three failures.
        val count = (mPurchaseFailedCountMap[iapId] ?: 0) +1
        if(count >= 3)
            mAnalytics.track("Payment Failed", properties)
        mPurchaseFailedCountMap[iapId] = if(count >= 3) 0 else count
        // Runs on every failure, whether or not an event was sent, so this count is not throttled.
        UserAnalytic.increaseFailedTransaction()
    }

    /**
     * Track successful transaction purchase
     */
    fun trackPurchaseSuccessful(properties: Bundle) {
        mAnalytics.track("Payment Successful", properties)
    }

    /**
     * Track purchase success to tenjin
     * @skuDetails is info of purchased item
     * @purchase is purchase of purchased item
     */
    fun trackTenjinTransaction(skuDetails: SkuDetails, purchase: Purchase) {
        // Any exception from reading the SKU or purchase, parsing the price or the Tenjin call is
        // caught and printed here. It does not reach the caller.
        try {
            // A null currency code is sent as an empty string.
            val currencyCode = skuDetails.priceCurrencyCode ?: ""
            val purchaseData = purchase.originalJson
            val signature = purchase.signature
            val itemPrice = skuDetails.parsePriceToDouble()
            // Quantity is fixed at 1. Each call reports one unit of purchase.sku along with the
            // raw purchase JSON and its signature.
            mAnalytics.tenjinTransaction(purchase.sku, currencyCode, 1, itemPrice, purchaseData, signature)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every view tracker sends this same event name and is told apart only by the property key,
     * which is set to "Yes". FIREBASE and CLEVER_TAP are the target types passed.
     */
    private fun trackMissConversionOpportunity(propertyName: String) {
        mAnalytics.track(
            "Miss Conversion Opportunities",
            Bundle().apply { putString(propertyName, "Yes") },
            PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Gift Store Viewed 2 Times
     */
    fun trackGiftStoreView(){
        // The counter is 0 both at startup and right after an event, so the stored count is read
        // here. Example: stored 1, load 1, increment to 2, fire, reset to 0 and store 0. With
        // stored 0, a view only stores 1.
        if(mGiftStoreViewed2Times <= 0)
            mGiftStoreViewed2Times = mAnalytics.giftStoreViewed2Times
        if(++mGiftStoreViewed2Times >= MISS_CONVERSION_COUNT){
            // This literal has the same text as PropertyName.GIFT_STORE_VIEW_2_TIME; keep the two
            // in step.
            trackMissConversionOpportunity("Gift Store Viewed 2 Times")
            mGiftStoreViewed2Times = 0
        }
        // Written after every call, including the 0 written after an event, so the stored value
        // matches the in-memory counter after each view.
        mAnalytics.updateValueLocally("GIFT_STORE_VIEW_2_TIME", mGiftStoreViewed2Times)
    }

    /**
     * Coins Popup Viewed 2 times
     */
    fun trackCoinPopupView() {
        // Same cycle as trackGiftStoreView, loading from coinPopupViewed2Times.
        if (mCoinPopupViewed2Times <= 0)
            mCoinPopupViewed2Times = mAnalytics.coinPopupViewed2Times
        if(++mCoinPopupViewed2Times >= MISS_CONVERSION_COUNT) {
            // This tracker passes the PropertyName constant, while several others repeat the same
            // text as a literal.
            trackMissConversionOpportunity(PropertyName.COIN_POPUP_VIEW_2_TIME)
            mCoinPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("COIN_POPUP_VIEW_2_TIME", mCoinPopupViewed2Times)
    }

    /**
     * Coins Store From Gift Store Viewed 2 Times
     */
    fun trackCoinStoreFromGiftStoreView(){
        // Same cycle, loading from coinStoreFromGiftStoreViewed2Times and firing with the
        // PropertyName constant.
        if(mCoinStoreFromGiftStoreViewed2Times <= 0)
            mCoinStoreFromGiftStoreViewed2Times = mAnalytics.coinStoreFromGiftStoreViewed2Times
        if(++mCoinStoreFromGiftStoreViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity(PropertyName.COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES)
            mCoinStoreFromGiftStoreViewed2Times = 0
        }
        mAnalytics.updateValueLocally("COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES", mCoinStoreFromGiftStoreViewed2Times)
    }

    /**
     * Special Offer Popup Viewed 2 Times
     */
    fun trackSpecialOfferView(){
        // Same cycle, loading from specialOfferPopupViewed2Times. The literal equals
        // PropertyName.SPECIAL_OFFER_VIEW_2_TIME.
        if(mSpecialOfferPopupViewed2Times <= 0)
            mSpecialOfferPopupViewed2Times = mAnalytics.specialOfferPopupViewed2Times
        if(++mSpecialOfferPopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Special Offer Popup Viewed 2 Times")
            mSpecialOfferPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("SPECIAL_OFFER_VIEW_2_TIME", mSpecialOfferPopupViewed2Times)
    }

    /**
     * Out-of-Coins Popup Viewed 2 Times
     */
    fun trackOutOfCoinPopupView(){
        // Same cycle, loading from outOfCoinPopupViewed2Times. The literal equals
        // PropertyName.OUT_OF_COIN_POPUP_VIEW_2_TIME.
        if(mOutOfCoinPopupViewed2Times <= 0)
            mOutOfCoinPopupViewed2Times = mAnalytics.outOfCoinPopupViewed2Times
        if(++mOutOfCoinPopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Out Of Coins Popup Viewed 2 Times")
            mOutOfCoinPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("OUT_OF_COIN_POPUP_VIEW_2_TIME", mOutOfCoinPopupViewed2Times)
    }

    /**
     * Multi Sub Popup Viewed 2 Times
     */
    fun trackMultiSubsPopupView(){
        // Same cycle, loading from multiSubsPopupViewed2Times.
        if(mMultiSubsPopupViewed2Times <= 0)
            mMultiSubsPopupViewed2Times = mAnalytics.multiSubsPopupViewed2Times
        if(++mMultiSubsPopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Multi Sub Popup Viewed 2 Times")
            mMultiSubsPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("MULTI_SUBS_POPUP_VIEW_2_TIME", mMultiSubsPopupViewed2Times)
    }

    /**
     * Platinum Store Viewed 2 Times
     */
    fun trackPlatinumStoreView(){
        // Same cycle, loading from platinumStoreViewed2Times.
        if(mPlatinumStoreViewed2Times <= 0)
            mPlatinumStoreViewed2Times = mAnalytics.platinumStoreViewed2Times
        if(++mPlatinumStoreViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Platinum Store Viewed 2 Times")
            mPlatinumStoreViewed2Times = 0
        }
        mAnalytics.updateValueLocally("PLATINUM_STORE_VIEW_2_TIME", mPlatinumStoreViewed2Times)
    }

    /**
     * Vip Store Viewed 2 Times
     */
    fun trackVipStoreView(){
        // Same cycle, loading from vipStoreViewed2Times.
        if(mVipStoreViewed2Times <= 0)
            mVipStoreViewed2Times = mAnalytics.vipStoreViewed2Times
        if(++mVipStoreViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Vip Store Viewed 2 Times")
            mVipStoreViewed2Times = 0
        }
        mAnalytics.updateValueLocally("VIP_STORE_VIEW_2_TIME", mVipStoreViewed2Times)
    }

    /**
     * Coin Store Viewed 2 Times
     */
    fun trackCoinStoreView(){
        // Same cycle, loading from coinStoreViewed2Times.
        if(mCoinStoreViewed2Times <= 0)
            mCoinStoreViewed2Times = mAnalytics.coinStoreViewed2Times
        if(++mCoinStoreViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Coin Store Viewed 2 Times")
            mCoinStoreViewed2Times = 0
        }
        mAnalytics.updateValueLocally("COIN_STORE_VIEW_2_TIME", mCoinStoreViewed2Times)
    }

    /**
     * Property Store Viewed 2 Times
     */
    fun trackPropertyStoreView(){
        // Same cycle, loading from propertyStoreViewed2Times.
        if(mPropertyStoreViewed2Times <= 0)
            mPropertyStoreViewed2Times = mAnalytics.propertyStoreViewed2Times
        if(++mPropertyStoreViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Property Store Viewed 2 Times")
            mPropertyStoreViewed2Times = 0
        }
        mAnalytics.updateValueLocally("PROPERTY_STORE_VIEW_2_TIME", mPropertyStoreViewed2Times)
    }

    /**
     * Vip Popup Viewed 2 Times
     */
    fun trackVipPopupView(){
        // Same cycle, loading from vipPopupViewed2Times.
        if(mVipPopupViewed2Times <= 0)
            mVipPopupViewed2Times = mAnalytics.vipPopupViewed2Times
        if(++mVipPopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Vip Popup Viewed 2 Times")
            mVipPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("VIP_POPUP_VIEW_2_TIME", mVipPopupViewed2Times)
    }

    /**
     * Platinum Popup Viewed 2 Times
     */
    fun trackPlatinumPopupView(){
        // Same cycle, loading from platinumPopupViewed2Times.
        if(mPlatinumPopupViewed2Times <= 0)
            mPlatinumPopupViewed2Times = mAnalytics.platinumPopupViewed2Times
        if(++mPlatinumPopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Platinum Popup Viewed 2 Times")
            mPlatinumPopupViewed2Times = 0
        }
        mAnalytics.updateValueLocally("PLATINUM_POPUP_VIEW_2_TIME", mPlatinumPopupViewed2Times)
    }

    /**
     * Daily Free Female Popup Viewed 2 Times
     */
    fun trackDailyFreeFemalePopupView(){
        // Same cycle, but it loads from dailyFreeFemaleTaskPopupViewed2Times and stores under a
        // key that includes TASK. The event property text leaves TASK out.
        if(mDailyFreeFemalePopupViewed2Times <= 0)
            mDailyFreeFemalePopupViewed2Times = mAnalytics.dailyFreeFemaleTaskPopupViewed2Times
        if(++mDailyFreeFemalePopupViewed2Times >= MISS_CONVERSION_COUNT){
            trackMissConversionOpportunity("Daily Free Female Popup Viewed 2 Times")
            mDailyFreeFemalePopupViewed2Times = 0
        }
        // The storage key differs from the event property name, so renaming one does not affect
        // the other.
        mAnalytics.updateValueLocally("DAILY_FREE_FEMALE_TASK_POPUP_VIEW_2_TIME", mDailyFreeFemalePopupViewed2Times)
    }

    /**
     * Product Purchase Successful
     */
    fun trackProductPurchaseSuccessful(screen: String, paymentType: String, pkgName: String, paymentValue: Float, currency: String) {
        // Unlike the failure path below, every success is sent at once, with no counter.
        mAnalytics.track(
            "Product Purchase Successful",
            Bundle().apply {
                putString(PropertyName.SCREEN, screen)
                putString(PropertyName.PAYMENT_TYPE, paymentType)
                putString(PropertyName.PACKAGE_NAME, pkgName)
                putFloat(PropertyName.PAYMENT_VALUE, paymentValue)
                putString(PropertyName.CURRENCY, currency)
            },
            PulseAnalytics.Type.CLEVER_TAP )// Only CleverTap
    }


    /**
     * Product Purchase Failed
     */
    fun trackProductPurchaseFailed(screen: String, paymentType: String, pkgName: String, paymentValue: Float, currency: String, isOutOfCoin: Boolean){
        // The bundle is built on every call, even though only every third call sends it.
        val bundle = Bundle().apply {
            putString(PropertyName.SCREEN, screen)
            putString(PropertyName.PAYMENT_TYPE, paymentType)
            putString(PropertyName.PACKAGE_NAME, pkgName)
            putFloat(PropertyName.PAYMENT_VALUE, paymentValue)
            putString(PropertyName.CURRENCY, currency)
            putString(PropertyName.USER_IS_OUT_OF_BALANCE, boolToString(isOutOfCoin))
        }

        // One fixed key counts failures across all products and screens. For example, failures on
        // three different packages still produce one report, and it carries only the third call's
        // bundle.
        val count = (mPurchaseFailedCountMap[PRODUCT_PURCHASE] ?: 0) +1
        if(count >= 3)
            mAnalytics.track("Product Purchase Failed", bundle, PulseAnalytics.Type.CLEVER_TAP)
        mPurchaseFailedCountMap[PRODUCT_PURCHASE] = if(count >= 3) 0 else count
    }
}
