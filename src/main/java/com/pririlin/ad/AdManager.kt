/*
 * A process-wide singleton that picks which ad network to use. Interstitials try Facebook Audience
 * Network first and ironSource second, while rewarded video and the resume, pause and destroy
 * calls go to AdAdmob. getInstance builds one instance with double-checked locking on a volatile
 * field. The Audience Network wrapper is built and initialized eagerly; the ironSource and Admob
 * wrappers are built on first use. initIronSource needs an Activity and must run before ironSource
 * can load.
 */
package com.pririlin.ad

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.ironsource.mediationsdk.IronSource

class AdManager(context: Context) {
    companion object {
        @Volatile
        private var INSTANCE: AdManager? = null

        fun getInstance(context: Context): AdManager {
            // The second null check inside synchronized stops two threads that both saw null from
            // each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // Storing the application context keeps a short-lived Activity out of the
                    // static singleton.
                    val instance = AdManager(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

    private val mAdFBAudienceNetwork: AdAudienceNetwork = AdAudienceNetwork(context).apply {
        init()
    }
    private val mAdIronSource: AdIronSource by lazy {
        AdIronSource(context).apply {
            init()
        }
    }
    private val mAdAdmob: AdAdmob by lazy {
        AdAdmob(context).apply {
            init()
        }
    }

    fun show(adType: AdType, onAdListener: OnAdListener? = null) {
        when {
            mAdFBAudienceNetwork.isAdAvailable() -> mAdFBAudienceNetwork.show(onAdListener)
            else -> {
                // If Facebook has nothing ready, it starts a Facebook load for next time and then
                // tries ironSource. If neither is ready, both get load requests, and the listener
                // gets one failure tagged IronSource.
                mAdFBAudienceNetwork.load()
                if (mAdIronSource.isAdAvailable()) {
                    mAdIronSource.show(onAdListener)
                } else {
                    mAdIronSource.load()
                    onAdListener?.onAdFailedToLoad(AdType.IronSource, "Facebook Audience Network and ironSource - 0 - Ad is not loaded")
                }
            }
        }
    }

    fun showAdReward() {
        mAdAdmob.showAdReward()
    }

    fun setAdRewardListener(listener: RewardedVideoAdListener) {
        mAdAdmob.setAdRewardListener(listener)
    }

    fun isAdRewardLoaded(): Boolean {
        return mAdAdmob.isAdRewardLoaded()
    }

    fun loadAdReward() {
        mAdAdmob.loadAdReward()
    }

    fun resume(context: Context) {
        mAdAdmob.resume(context)
    }

    fun pause(context: Context) {
        mAdAdmob.pause(context)
    }

    fun destroy(context: Context) {
        mAdAdmob.destroy(context)
    }

    fun getAdvertisingId(context: Context, callback: (String?) -> Unit) {
        // Runs on a new thread because the advertising ID lookup blocks. The callback runs on that
        // thread and receives null on any exception.
        Thread(Runnable {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                callback(adInfo?.id)
            } catch (e: Exception) {
                callback(null)
            }
        }).start()
    }

    fun onActivityResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun onActivityPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun initIronSource(activity: Activity, userId: String) {
        mAdIronSource.manualInitInterstitial(activity, userId)
    }
}
