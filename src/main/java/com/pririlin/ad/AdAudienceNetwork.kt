/*
 * Wraps a Facebook Audience Network interstitial behind the Ad contract. init initializes the SDK
 * with the constructor context, creates the interstitial for the configured placement and starts a
 * load. show then displays the ad, or reports a failure and reloads. mIsLoading is shared with
 * mAdListener and keeps at most one load request in flight; the listener clears it when a load
 * succeeds or fails.
 */
package com.pririlin.ad

import android.content.Context
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener

class AdAudienceNetwork(context: Context) : Ad(context) {

    internal lateinit var mInterstitialAd: com.facebook.ads.InterstitialAd

    /**
     * An ad counts as available only if it is loaded and not yet invalidated by the SDK.
     */
    override fun isAdAvailable(): Boolean {
        return this::mInterstitialAd.isInitialized &&
            mInterstitialAd.isAdLoaded && !mInterstitialAd.isAdInvalidated
    }

    override fun init(context: Context) {
        AudienceNetworkAds.initialize(mContext)

        val adPlacementId = context.getString(R.string.facebook_audience_network_placement_id)
        mInterstitialAd = com.facebook.ads.InterstitialAd(context, adPlacementId)
        loadInterstitialAd()
    }

    override fun load() {
        loadInterstitialAd()
    }

    override fun show(onAdListener: OnAdListener?) {
        if (isAdAvailable()) {
            // As in the AdMob class, the listener is kept only when an ad is actually shown.
            this.onAdListener = onAdListener
            mInterstitialAd.show()
        } else {
            Logger.d("The Facebook interstitial wasn't loaded yet.")
            onAdListener?.onAdFailedToLoad(
                AdType.FacebookAudienceNetwork,
                "Facebook Audience Network - $AD_IS_NOT_LOADED"
            )
            loadInterstitialAd()
        }
    }

    private fun loadInterstitialAd() {
        // Skips the request while a previous one is pending, so repeated show failures or
        // dismissals do not stack loads.
        if (!mIsLoading) {
            Logger.d("Start to load Facebook Interstitial")
            mIsLoading = true
            // The listener is attached per load through the load config, so each request reports
            // to mAdListener.
            mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(mAdListener).build())
        }
    }

    private val mAdListener = object : InterstitialAdListener {
        override fun onError(ad: com.facebook.ads.Ad?, error: AdError?) {
            // Interstitial ad failed to load
            mIsLoading = false
            onAdListener?.run {
                onAdFailedToLoad(
                    AdType.FacebookAudienceNetwork,
                    "FacebookAudienceNetwork - " + error?.errorMessage
                )
            }

            Logger.d("Facebook Interstitial ad failed to load: " + error?.errorMessage)
        }

        override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
            // Interstitial ad is loaded and ready to be displayed
            mIsLoading = false
            Logger.d("Facebook Interstitial ad is loaded and ready to be displayed!")
        }

        override fun onAdClicked(ad: com.facebook.ads.Ad?) {
            // Interstitial ad clicked
            Logger.d("Facebook Interstitial ad clicked!")
            onAdListener?.run {
                onAdClick(
                    AdType.FacebookAudienceNetwork, null, ad?.placementId, null
                )
            }
        }

        override fun onInterstitialDismissed(ad: com.facebook.ads.Ad?) {
            // Interstitial dismissed callback
            loadInterstitialAd()
            onAdListener?.run {
                onAdClose(
                    AdType.FacebookAudienceNetwork, null, ad?.placementId, null
                )
            }
            Logger.d("Facebook Interstitial ad dismissed.")
        }

        override fun onInterstitialDisplayed(ad: com.facebook.ads.Ad?) {
            Logger.d("Facebook Interstitial ad displayed.")
        }

        override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
            // Interstitial ad impression logged callback
            Logger.d("Facebook Interstitial ad impression logged!")
        }
    }
}
