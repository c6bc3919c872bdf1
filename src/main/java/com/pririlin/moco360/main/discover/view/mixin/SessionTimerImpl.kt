package com.pririlin.moco360.main.discover.view.mixin

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.FlexibleTextView
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.GiftMilestoneView
import com.pririlin.moco360.main.discover.view.SessionTimerGiftInfoView
import com.pririlin.moco360.main.discover.view.SessionTimerMatchTipDialog
import com.pririlin.moco360.main.discover.view.SessionTimerOutOfTimeView
import com.pririlin.moco360.main.discover.view.SessionTimerView
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.view.CoinPurchaseButtonView
import eightbitlab.com.blurview.BlurView

/**
 * The in-call session timer over the views its host hands to initSessionTimer: the milestone bar
 * (hidden until a timer starts), the out-of-time panel with the blur behind it, the tips dialog and
 * the coin offer sheet. The host takes time off the bar on each call-time tick.
 */
class SessionTimerImpl : SessionTimer {
    var mTimerView: SessionTimerView? = null
    var mBlurView: BlurView? = null
    var mOutOfTimeView: SessionTimerOutOfTimeView? = null

    private var mActivity: Activity? = null
    private var mViewModel: BaseViewModel? = null
    private var mOnVisibilityChanged: ((Int) -> Unit)? = null
    private var mCoinOfferDialog: AppBottomSheetDialog? = null
    private var mTipsDialog: SessionTimerMatchTipDialog? = null

    override val isSessionTimerCoinOfferShowing: Boolean
        get() = mCoinOfferDialog?.isShowing == true

    override fun initSessionTimer(
        activity: Activity,
        timerView: SessionTimerView,
        blurView: BlurView,
        outOfTimeView: SessionTimerOutOfTimeView,
        vm: BaseViewModel,
        onSessionTimerVisibilityChanged: (Int) -> Unit
    ) {
        mActivity = activity
        mTimerView = timerView
        mBlurView = blurView
        mOutOfTimeView = outOfTimeView
        mViewModel = vm
        mOnVisibilityChanged = onSessionTimerVisibilityChanged
        setTimerVisibility(View.GONE)
        hideOutOfTime()
    }

    override fun startSessionTimer(
        milestonesList: () -> ArrayList<GiftMilestoneModel>,
        onBuyGift: (SessionTimerGiftInfoView, GiftMilestoneView, GiftModel) -> Unit,
        onTimeEnded: () -> Unit,
        onDone: () -> Unit
    ) {
        val timerView = mTimerView ?: return
        val milestones = milestonesList()
        // Without milestones there is nothing to time, and the bar stays hidden.
        if (milestones.isEmpty()) return
        timerView.reset()
        setTimerVisibility(View.VISIBLE)
        // The milestones are placed by the bar's width, so they are set once it has been laid out.
        timerView.post {
            if (mTimerView === timerView) {
                timerView.setMilestones({ milestones }, onBuyGift, onTimeEnded, onDone)
            }
        }
    }

    override fun enableNextMilestone() {
        mTimerView?.enableNextMilestone()
    }

    /**
     * The bar adds the milestone's time; a success also opens the next milestone.
     */
    override fun reachedMilestone(viewId: Int, isSuccess: Boolean) {
        val timerView = mTimerView ?: return
        timerView.reachedMilestone(viewId, isSuccess)
        if (isSuccess) enableNextMilestone()
    }

    /**
     * A gift sent or received outside the bar counts for the current milestone when it is that
     * milestone's gift.
     */
    override fun reachedMilestone(giftId: Long, isSuccess: Boolean) {
        val milestoneView = mTimerView?.currentMilestoneView ?: return
        if (milestoneView.giftMilestoneModel.gift.id == giftId) {
            reachedMilestone(milestoneView.id, isSuccess)
        }
    }

    override fun showSessionTimerCoinOffer(
        context: Context,
        type: SoftNodges.Type,
        topMessage: String,
        opm: OneTimeProductModel,
        dimAmount: Float,
        onPurchaseClick: (SoftNodges.Type, OneTimeProductModel) -> Unit,
        onDismiss: () -> Unit
    ) {
        if (isSessionTimerCoinOfferShowing) return
        val builder = AppBottomSheetDialog.Builder(context)
        builder.setLayout(R.layout.dialog_soft_nodges_coin_offer)
        builder.setDimAmount(dimAmount)
        val dialog = builder.build()
        mCoinOfferDialog = dialog
        dialog.view?.apply {
            findViewById<FlexibleTextView>(R.id.tvTopDescription)?.text = topMessage
            findViewById<ImageView>(R.id.ivMain)?.let {
                ImageUtils.loadImage(it, opm.getSoftNodgesImageUrl())
            }
            findViewById<CoinPurchaseButtonView>(R.id.mpb)
                ?.bind(opm, ShowSessionTimerCoinOfferLambda(topMessage, opm, dialog, onPurchaseClick, type))
        }
        dialog.setOnDismissListener {
            mCoinOfferDialog = null
            onDismiss()
        }
        dialog.show()
    }

    override fun dismissSessionTimerCoinOffer() {
        mCoinOfferDialog?.dismiss()
    }

    /**
     * The tips show unless the user asked not to see them again; onFinish runs once they are
     * closed, or at once when they are not shown.
     */
    override fun showSessionTimerTips(onFinish: () -> Unit) {
        val activity = mActivity
        val appSharedPref = mViewModel?.appSharedPref
        if (activity == null || activity.isFinishing || appSharedPref == null
            || appSharedPref.getDoNotShowSessionTimerTip()
        ) {
            onFinish()
            return
        }
        if (mTipsDialog?.isShowing == true) return
        mTipsDialog = SessionTimerMatchTipDialog(activity, ShowSessionTimerTipsLambda(appSharedPref)).apply {
            setOnDismissListener(ShowSessionTimerTipsDismissListener {
                mTipsDialog = null
                onFinish()
            })
            show()
        }
    }

    override fun dismissSessionTimerTips() {
        mTipsDialog?.dismiss()
    }

    /**
     * Back to the first milestone with the bar and the out-of-time panel hidden, until the next
     * startSessionTimer.
     */
    override fun resetSessionTimer() {
        mTimerView?.reset()
        setTimerVisibility(View.GONE)
        hideOutOfTime()
    }

    override fun showSessionTimerOutOfTime(
        giftModel: () -> GiftModel,
        duration: () -> Int,
        onSendGift: (GiftModel) -> Unit,
        onFinished: () -> Unit,
        onPausedFromExternal: () -> Boolean
    ) {
        val outOfTimeView = mOutOfTimeView ?: return
        mBlurView?.visibility = View.VISIBLE
        outOfTimeView.visibility = View.VISIBLE
        outOfTimeView.bindView(giftModel, duration, onSendGift, {
            hideOutOfTime()
            onFinished()
        }, onPausedFromExternal)
    }

    override fun plusTime(duration: Int) {
        mTimerView?.plusTime(duration)
    }

    override fun minusTime(duration: Int) {
        mTimerView?.minusTime(duration)
    }

    /**
     * A gift bought on the bar carries its milestone view id; any other gift, including one sent
     * from the out-of-time panel, is matched by its id. While the panel shows, a success closes
     * it and a failure lets its countdown go on.
     */
    override fun sendOrReceiveGiftResult(viewId: Int, giftId: Long, isSuccess: Boolean) {
        if (mOutOfTimeView?.visibility == View.VISIBLE) {
            if (isSuccess) hideOutOfTime() else mOutOfTimeView?.resumeCountDown()
        }
        if (viewId != 0) reachedMilestone(viewId, isSuccess) else reachedMilestone(giftId, isSuccess)
    }

    private fun setTimerVisibility(visibility: Int) {
        val timerView = mTimerView ?: return
        if (timerView.visibility == visibility) return
        timerView.visibility = visibility
        mOnVisibilityChanged?.invoke(visibility)
    }

    private fun hideOutOfTime() {
        mOutOfTimeView?.let {
            if (it.visibility == View.VISIBLE) it.stopCountDown()
            it.visibility = View.GONE
        }
        mBlurView?.visibility = View.GONE
    }
}
