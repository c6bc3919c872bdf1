/*
 * Wraps the ironSource interstitial behind the Ad interface. manualInitInterstitial must run
 * first, because both loadInterstitialAd and isAdAvailable need the flag it sets. mIsLoading keeps
 * at most one load request in flight, and the listener clears it when an ad becomes ready or fails
 * to load. show passes the call to ironSource only when an ad is ready; otherwise it reports a
 * failure and starts a load. Closing an ad queues the next load before the caller is notified.
 */
package com.pririlin.ad

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

class AdIronSource(context: Context) : Ad(context) {
    /**
     * Set only by manualInitInterstitial. Until then loads are skipped, and isAdAvailable returns
     * false even if ironSource holds an ad.
     */
    private var mIsInterstitialAdInitialized: Boolean = false

    private val mInterstitialListener = object : InterstitialListener {
        override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
            mIsLoading = false
            val errorCode = error?.errorCode
            val errorMessage = error?.errorMessage
            onAdListener?.onAdFailedToLoad(AdType.IronSource, "ironSource - errorCode: $errorCode, errorMessage: $errorMessage")
            Logger.d("The ironSource interstitial ad loaded failure. errorCode: $errorCode, errorMessage: $errorMessage")
        }

        override fun onInterstitialAdReady() {
            mIsLoading = false
            Logger.d("The ironSource interstitial ad is loaded.")
        }

        override fun onInterstitialAdClosed() {
            // Reloading before notifying means a replacement interstitial is already requested
            // when the caller's onAdClose runs.
            loadInterstitialAd()
            onAdListener?.onAdClose(AdType.IronSource, null, null, null)
            Logger.d("The ironSource interstitial ad is closed.")
        }

        override fun onInterstitialAdShowFailed(error: IronSourceError?) {
            val errorCode = error?.errorCode
            val errorMessage = error?.errorMessage
            // Show failures reach the caller through the same onAdFailedToLoad callback used for
            // load failures.
            onAdListener?.onAdFailedToLoad(AdType.IronSource, "ironSource - errorCode: $errorCode, errorMessage: $errorMessage")
            Logger.d("The ironSource interstitial ad show failed. errorCode: $errorCode, errorMessage: $errorMessage")
        }

        override fun onInterstitialAdClicked() {
            onAdListener?.onAdClick(AdType.IronSource, null, null, null)
            Logger.d("The ironSource interstitial ad is clicked.")
        }

        override fun onInterstitialAdOpened() {
            Logger.d("The ironSource interstitial ad is opened.")
        }

        override fun onInterstitialAdShowSucceeded() {
            Logger.d("The ironSource interstitial ad show succeeded.")
        }
    }

    override fun isAdAvailable(): Boolean {
        return this.mIsInterstitialAdInitialized && IronSource.isInterstitialReady()
    }

    override fun init(context: Context) {
        IronSource.setInterstitialListener(mInterstitialListener)
    }

    override fun load() {
        loadInterstitialAd()
    }

    override fun show(onAdListener: OnAdListener?) {
        if (isAdAvailable()) {
            // The listener is stored only on this path, so later close and click callbacks reach
            // it; the failure branch calls the passed listener directly without storing it.
            this.onAdListener = onAdListener
            IronSource.showInterstitial()
        } else {
            Logger.d("The ironSource interstitial wasn't loaded yet.")
            onAdListener?.onAdFailedToLoad(AdType.IronSource, "ironSource - 0 - Ad is not loaded")
            // Skips the request when a load is already in flight. loadInterstitialAd checks this
            // again, along with the init flag.
            if (!mIsLoading) {
                loadInterstitialAd()
            }
        }
    }

    fun manualInitInterstitial(activity: Activity, userId: String) {
        IronSource.setUserId(userId)
        IronSource.init(
            activity,
            activity.getString(R.string.iron_source_app_key),
            IronSource.AD_UNIT.INTERSTITIAL
        )
        // Set before loading so the guard in loadInterstitialAd passes and the first load starts
        // right after init.
        mIsInterstitialAdInitialized = true
        loadInterstitialAd()
    }

    private fun loadInterstitialAd() {
        if (!mIsLoading && mIsInterstitialAdInitialized) {
            Logger.d("Start to load IronSource Interstitial")
            mIsLoading = true
            IronSource.loadInterstitial()
        }
    }
}
