/*
 * Shows a dialog where the user watches rewarded video ads to claim offers from the shared reward
 * list. show() refreshes the labels and requests an ad when none is loaded. The listener callbacks
 * switch the watch button between ready and loading. A click claims the first offer and plays the
 * ad. When the reward arrives, the offer is removed, onRewarded is invoked, and the dialog closes
 * once the list is empty. A coin toast follows when the ad closes.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.pririlin.ad.AdManager
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.main.model.OfferProductModel

class AdRewardDialog(context: Context,
                     private val mAppSharedPref: AppSharedPreference,
                     private val mAppShareData: AppShareData,
                     private val mAdManager: AdManager,
                     private val onRewarded: (offerProduct: OfferProductModel) -> Unit,
                     private val onOutOfRewarded: () -> Unit
) : AppCompatDialog(context) {

  /**
   * Offer the currently playing ad pays out; only showAdReward sets it, and onRewarded reads it.
   */
  private var mCurrentOffer: OfferProductModel ? = null
  /**
   * Set when a reward is granted and cleared when the ad closes, so the coin toast is shown on
   * close, after the reward.
   */
  private var mShowRewardedInfo = false

  private val mAdRewardListener = object : RewardedVideoAdListener {
    override fun onRewardedVideoAdClosed() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoAdClosed")
      // A closed ad counts as used, so the button goes back to its disabled loading state with the
      // remaining offer count.
      setRewardAdLoaded(false, mAppShareData.rewardList.size)
      if (mShowRewardedInfo) {
        showRewarded()
        mShowRewardedInfo = false
      }
    }

    override fun onRewardedVideoAdLeftApplication() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdLoaded() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoAdLoaded")
      setRewardAdLoaded(true, mAppShareData.rewardList.size)
    }

    override fun onRewardedVideoAdOpened() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoAdOpened")
    }

    override fun onRewardedVideoCompleted() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoCompleted")
    }

    override fun onRewarded(rewardItem: RewardItem?) {
      Logger.d("DiscoverFragment -> RewardAd -> onRewarded -> type: ${rewardItem?.type}, amount: ${rewardItem?.amount}")
      // Copied to a local so the null check smart-casts; the property is mutable and could not be
      // smart-cast.
      val offer = mCurrentOffer
      if (offer != null) {
        mShowRewardedInfo = true
        // Removed before updateView and checkClosePopup run, so both see the reduced list; with
        // one offer left, the list empties and the dialog dismisses.
        mAppShareData.rewardList.remove(offer)
        updateView(mAppShareData.rewardList)
        onRewarded.invoke(offer)
        checkClosePopup()
      }
    }

    override fun onRewardedVideoStarted() {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoStarted")
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
      Logger.d("DiscoverFragment -> RewardAd -> onRewardedVideoAdFailedToLoad: $errorCode")
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_ad_reward)
    setWindowBackground()
    setCancelable(true)
    initView()
    // AppCompatDialog runs onCreate on first show, inside super.show(), so the listener is in
    // place before show() asks for an ad.
    mAdManager.setAdRewardListener(mAdRewardListener)
  }

  private fun showAdReward() {
    // Clicks do nothing when no offer remains or no ad is loaded; the first offer is always the
    // one claimed.
    if (!mAppShareData.rewardList.isNullOrEmpty() && mAdManager.isAdRewardLoaded()) {
      mCurrentOffer = mAppShareData.rewardList[0]
      mAdManager.showAdReward()
    }
  }

  private fun initView() {
    findViewById<LinearLayout>(R.id.btnWatchAdd)?.setOnClickListener { showAdReward() }
  }

  private fun getAmount(): Int {
    // Falls back to 0 when the setting model is null, which blanks the amount label and suppresses
    // the toast.
    return mAppSharedPref.setting.settingModel?.getDefaultRewardCoinAmount() ?: 0
  }

  fun setWindowBackground() {
    // Any failure here is swallowed and the dialog keeps its default window.
    try {
      window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    } catch (e: Exception) {

    }
  }

  override fun show() {
    super.show()
    updateView(mAppShareData.rewardList)
    // Only requests a load when none is ready; the button stays disabled until the loaded callback
    // enables it.
    if (!mAdManager.isAdRewardLoaded()) {
      mAdManager.loadAdReward()
    }
  }

  private fun setRewardAdLoaded(isLoaded: Boolean, adsLeft: Int) {
    if (isLoaded) {
      findViewById<LinearLayout>(R.id.btnWatchAdd)?.isEnabled = true
      // Label carries the remaining offer count, e.g. 3 offers left gives the lb_watch_ad text
      // formatted with 3.
      findViewById<TextView>(R.id.tvWatchAdd)?.text = context.getString(R.string.lb_watch_ad, adsLeft)
      findViewById<ProgressBar>(R.id.pbLoadingAd)!!.visibility = View.GONE
    } else {
      findViewById<LinearLayout>(R.id.btnWatchAdd)?.isEnabled = false
      findViewById<TextView>(R.id.tvWatchAdd)?.text = context.getString(R.string.lb_loading)
      findViewById<ProgressBar>(R.id.pbLoadingAd)!!.visibility = View.VISIBLE
    }
  }

  private fun showRewarded() {
    val amount = getAmount()
    if (amount > 0) {
      val layout = layoutInflater.inflate(R.layout.toast_ad_reward, null, false)
      layout.findViewById<TextView>(R.id.tvMessage)?.text = context.getString(R.string.lb_you_reveiced_coins, amount)
      MessageUtils.showCenterToast(layout)
    }
  }

  fun updateView(offerList: List<OfferProductModel>) {
    val cointAmount = getAmount()
    // An amount of 0 leaves the label empty rather than showing zero coins.
    findViewById<TextView>(R.id.tvAmount)?.text = if (cointAmount > 0) {
      context.getString(R.string.lb_number_of_coins, cointAmount.toString())
    } else {
      ""
    }
    setRewardAdLoaded(mAdManager.isAdRewardLoaded(), offerList.size)

  }

  fun checkClosePopup() {
    // An empty list notifies onOutOfRewarded first, then dismisses the dialog.
    if (mAppShareData.rewardList.isNullOrEmpty()) {
      onOutOfRewarded.invoke()
      dismiss()
    }
  }

  /**
   * Pause, resume and destroy only forward to the ad manager; the host must call them from its own
   * lifecycle.
   */
  fun resume(context: Context){
    mAdManager.resume(context)
  }

  fun pause(context: Context) {
    mAdManager.pause(context)
  }

  fun destroy(context: Context) {
    mAdManager.destroy(context)
  }
}
