/*
 * Declares the contract for a session timer mixin. initSessionTimer receives the activity, the
 * timer, blur and out-of-time views, the view model and a visibility callback. startSessionTimer
 * receives the gift milestones as a supplier and callbacks for buying, time ending and finishing.
 * The remaining members adjust the time, report milestone and gift results, and show or dismiss a
 * coin offer, tips and the out-of-time screen.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.app.Activity
import android.content.Context
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.GiftMilestoneView
import com.pririlin.moco360.main.discover.view.SessionTimerGiftInfoView
import com.pririlin.moco360.main.discover.view.SessionTimerOutOfTimeView
import com.pririlin.moco360.main.discover.view.SessionTimerView
import com.pririlin.moco360.store.model.OneTimeProductModel
import eightbitlab.com.blurview.BlurView

interface SessionTimer {
    val isSessionTimerCoinOfferShowing: Boolean

    fun enableNextMilestone()

    /**
     * These overloads identify a milestone either by view id or by gift id;
     * sendOrReceiveGiftResult carries both.
     */
    fun reachedMilestone(viewId: Int, isSuccess: Boolean)
    fun reachedMilestone(giftId: Long, isSuccess: Boolean)

    fun initSessionTimer(
        activity: Activity,
        timerView: SessionTimerView,
        blurView: BlurView,
        outOfTimeView: SessionTimerOutOfTimeView,
        vm:BaseViewModel,
        onSessionTimerVisibilityChanged:(Int) -> Unit
    )

    fun startSessionTimer(
        milestonesList: () -> ArrayList<GiftMilestoneModel>,
        onBuyGift: (SessionTimerGiftInfoView, GiftMilestoneView, GiftModel) -> Unit,
        onTimeEnded: () -> Unit,
        onDone: () -> Unit
    )

    /**
     * Uses the same offer Type as SoftNodges, but also takes an explicit dimAmount, which the
     * SoftNodges coin offer does not.
     */
    fun showSessionTimerCoinOffer(
        context: Context,
        type: SoftNodges.Type,
        topMessage: String,
        opm: OneTimeProductModel,
        dimAmount: Float,
        onPurchaseClick: (SoftNodges.Type, OneTimeProductModel) -> Unit,
        onDismiss: () -> Unit
    )
    fun dismissSessionTimerCoinOffer()

    fun showSessionTimerTips(onFinish: () -> Unit)
    fun dismissSessionTimerTips()
    fun resetSessionTimer()

    /**
     * The gift and the duration are passed as suppliers rather than values, and
     * onPausedFromExternal returns a Boolean answer to the implementation.
     */
    fun showSessionTimerOutOfTime(
        giftModel: () -> GiftModel,
        duration: () -> Int,
        onSendGift: (GiftModel) -> Unit,
        onFinished: () -> Unit,
        onPausedFromExternal: () -> Boolean
    )

    fun plusTime(duration: Int)
    fun minusTime(duration: Int)
    fun sendOrReceiveGiftResult(viewId: Int, giftId: Long, isSuccess: Boolean)

}
