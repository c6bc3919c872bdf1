/*
 * Wraps AdMob interstitial and rewarded-video ads behind the Ad contract. init must run first: it
 * initializes the SDK, builds both ads with their internal listeners and starts loading each. show
 * displays the interstitial once it is loaded; otherwise it reports a failure and requests another
 * load. The internal listeners reload their ad on close, then forward events outward: interstitial
 * events go to the listener kept by the last successful show, and reward events go to whatever
 * setAdRewardListener registered.
 */
package com.pririlin.ad

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdAdmob(private val context: Context) : Ad(context) {

    internal lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdReward: RewardedVideoAd
    private var mRewardAdListener: RewardedVideoAdListener? = null

    override fun isAdAvailable(): Boolean {
        // The isInitialized check makes this return false instead of throwing when init has not
        // run yet.
        return this::mInterstitialAd.isInitialized && mInterstitialAd.isLoaded
    }

    override fun load() {
        loadInterstitialAd()
    }

    override fun init(context: Context) {


        val adUnitId = context.getString(R.string.admob_ad_id)
        MobileAds.initialize(context, context.getString(R.string.admob_app_id))

        mInterstitialAd = InterstitialAd(context).apply {
            adListener = mAdmobAdListener
            this.adUnitId = adUnitId
        }

        // Loading of both the interstitial and the reward video begins as soon as init runs.
        loadInterstitialAd()

        // reward ad video
        mAdReward = MobileAds.getRewardedVideoAdInstance(context)
        mAdReward.rewardedVideoAdListener = mRewardVideoAdListener

        loadAdReward()
    }

    private fun loadInterstitialAd() {

        Logger.d("Start to load admob Interstitial")
        mInterstitialAd.run {
            loadAd(AdRequest.Builder().build())
        }
    }

    fun loadAdReward() {


        val id = context.getString(R.string.reward_ad_id)
        mAdReward.loadAd(
            id,
            AdRequest.Builder().build()
        )
    }

    override fun show(onAdListener: OnAdListener?) {
        // The listener is stored only when an ad is shown. On the failure path the listener gets
        // the error directly and the stored one stays unchanged, so later close or click events go
        // to the last listener that actually saw an ad.
        if (isAdAvailable()) {
            this.onAdListener = onAdListener
            mInterstitialAd.show()

        } else {
            Logger.d("The admob interstitial wasn't loaded yet.")
            onAdListener?.onAdFailedToLoad(
                AdType.Admob,
                "Admob - $AD_IS_NOT_LOADED"
            )
            // Requests a fresh interstitial so a later show call can succeed.
            loadInterstitialAd()

        }
    }

    fun showAdReward() {
        // Does nothing when no reward video is loaded; callers can check isAdRewardLoaded first.
        if (mAdReward.isLoaded) {
            mAdReward.show()
        }
    }

    /**
     * Events reach this listener only after mRewardVideoAdListener has done its own handling, such
     * as reloading on close.
     */
    fun setAdRewardListener(listener: RewardedVideoAdListener) {
        mRewardAdListener = listener
    }
    /**
     * resume, pause and destroy pass the host context straight to the reward instance and need
     * init to have run.
     */
    fun resume(context: Context) {
        mAdReward.resume(context)
    }

    fun pause(context: Context) {
        mAdReward.pause(context)
    }

    fun destroy(context: Context) {
        mAdReward.destroy(context)
    }
    fun isAdRewardLoaded(): Boolean {
        return mAdReward.isLoaded
    }

    private val mRewardVideoAdListener = object : RewardedVideoAdListener {
        override fun onRewardedVideoAdClosed() {
            // The next reward video is requested before notifying, so each close triggers a new
            // load.
            loadAdReward()
            mRewardAdListener?.onRewardedVideoAdClosed()
            Logger.d("The admob reward is closed.")
        }

        override fun onRewardedVideoAdLeftApplication() {
            mRewardAdListener?.onRewardedVideoAdLeftApplication()
            Logger.d("The admob reward is left app.")
        }

        override fun onRewardedVideoAdLoaded() {
            mRewardAdListener?.onRewardedVideoAdLoaded()
            Logger.d("The admob reward is loaded.")
        }

        override fun onRewardedVideoAdOpened() {
            mRewardAdListener?.onRewardedVideoAdOpened()
            Logger.d("The admob reward is opened.")
        }

        override fun onRewardedVideoCompleted() {
            mRewardAdListener?.onRewardedVideoCompleted()
            Logger.d("The admob reward is completed.")
        }

        override fun onRewarded(rewardItem: RewardItem?) {
            mRewardAdListener?.onRewarded(rewardItem)
            Logger.d("The admob reward is rewarded.")
        }

        override fun onRewardedVideoStarted() {
            mRewardAdListener?.onRewardedVideoStarted()
            Logger.d("The admob reward is started.")
        }

        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            mRewardAdListener?.onRewardedVideoAdFailedToLoad(errorCode)
            Logger.d("The admob reward is failed to load. Error code: $errorCode")
        }
    }

    /**
     * Interstitial events pass through here; clicks, closes and load failures are forwarded with
     * AdType.Admob and null for the extra fields.
     */
    private val mAdmobAdListener = object : AdListener() {

        override fun onAdClosed() {
            // Reloading right after close starts fetching the next interstitial for the next show.
            loadInterstitialAd()
            onAdListener?.run {
                onAdClose(AdType.Admob, null, null, null)
            }

            Logger.d("The admob interstitial is closed.")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            onAdListener?.run { onAdFailedToLoad(AdType.Admob, "Admob - $errorCode") }
            Logger.d("The admob interstitial loaded failure. error code: $errorCode")
        }

        override fun onAdLoaded() {

            Logger.d("The admob interstitial is loaded.")
        }

        override fun onAdClicked() {
            onAdListener?.run {
                onAdClick(AdType.Admob, null, null, null)
            }

            Logger.d("The admob interstitial is click.")
        }
    }

}
