/*
 * Shows a session timer made of a milestone progress bar, a time-left label and a gift info panel
 * for the active milestone. setMilestones must run first: it loads the milestones into the
 * progress view, adds the first milestone's duration as starting time and binds the panel to that
 * milestone. A buy tap in the panel shows its spinner and forwards to mOnBuyGift. reachedMilestone
 * reports the result and hides the spinner, and enableNextMilestone moves the panel to the next
 * milestone. plusTime and minusTime change the progress view's time and refresh the label.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import com.pririlin.moco360.main.discover.model.GiftModel

class SessionTimerView : BaseView {

    private lateinit var giGiftInfo: SessionTimerGiftInfoView
    private lateinit var pbHorizontalSessionTimer: SessionTimerHorizontalProgressView
    private lateinit var tvTimeLeft: TextView
    private var mOnBuyGift: ((SessionTimerGiftInfoView, GiftMilestoneView, GiftModel) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    val currentMilestoneView: GiftMilestoneView? get() = pbHorizontalSessionTimer.getCurrentMilestoneView()
    fun isDone() = pbHorizontalSessionTimer.isDone()
    fun isEnded() = pbHorizontalSessionTimer.isEnded()
    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        giGiftInfo = v.findViewById(R.id.giGiftInfo)
        pbHorizontalSessionTimer = v.findViewById(R.id.pbHorizontalSessionTimer)
        tvTimeLeft = v.findViewById(R.id.tvTimeLeft)
    }

    override fun getLayout(): Int {
        return R.layout.view_session_timer
    }

    fun setMilestones(
        milestonesList: () -> ArrayList<GiftMilestoneModel>,
        onBuyGift: (SessionTimerGiftInfoView, GiftMilestoneView, GiftModel) -> Unit,
        onTimeEnded: () -> Unit,
        onDone: () -> Unit
    ) {
        val milestones = milestonesList.invoke()
        // An empty list returns early, so mOnBuyGift stays null and the progress view gets no
        // milestones.
        if (milestones.isEmpty()) {
            return
        }
        mOnBuyGift = onBuyGift
        pbHorizontalSessionTimer.setMilestones(milestones, onDone)
        pbHorizontalSessionTimer.onTimeEnded(onTimeEnded)
        // And also need to set first gift info
        val firstMilestoneView = pbHorizontalSessionTimer.getCurrentMilestoneView()
        firstMilestoneView?.let {
            // The progress view's plusTime is called directly and its result is dropped, so the
            // label is not updated here.
            pbHorizontalSessionTimer.plusTime(firstMilestoneView.giftMilestoneModel.duration)
            updateGiftInfo(firstMilestoneView.giftMilestoneModel, firstMilestoneView)
        }
    }

    fun reachedMilestone(viewId: Int, isSuccess: Boolean) {
        pbHorizontalSessionTimer.reachedMilestone(viewId, isSuccess)
        giGiftInfo.showHideProgressBar(false)
    }

    fun plusTime(duration: Int) {
        val timeLeftInSec = pbHorizontalSessionTimer.plusTime(duration)
        // A negative value from the progress view skips the update, so the label keeps its last
        // text.
        if (timeLeftInSec >= 0) {
            updateTimeLeft(timeLeftInSec.toLong())
        }
    }

    /**
     * The default of 1 lets a caller take one unit off per call.
     */
    fun minusTime(duration: Int = 1) {
        val timeLeftInSec = pbHorizontalSessionTimer.minusTime(duration)
        if (timeLeftInSec >= 0) {
            updateTimeLeft(timeLeftInSec.toLong())
        }
    }

    fun enableNextMilestone() {
        val nextMilestoneView = pbHorizontalSessionTimer.getNextMilestoneView()
        nextMilestoneView?.let {
            // The next milestone is enabled before the panel is rebound to its gift and duration.
            nextMilestoneView.isEnabled = true
            updateGiftInfo(it.giftMilestoneModel, it)
        }
    }

    fun reset() {
        pbHorizontalSessionTimer.reset()
        // After a reset, the panel is rebound to whatever milestone the progress view now reports
        // as current.
        pbHorizontalSessionTimer.getCurrentMilestoneView()?.let {
            updateGiftInfo(it.giftMilestoneModel, it)
        }
    }

    private fun updateTimeLeft(timeLeftInSec: Long) {
        val timeLeftMin = StringUtils.getMinute(timeLeftInSec, 0, 0)
        // The seconds value is computed with the minute count passed in, and both fill the
        // call_time string.
        val timeLeftSec = StringUtils.getSecond(
            timeLeftInSec,
            0,
            0,
            timeLeftMin
        )
        tvTimeLeft.text = resources.getString(R.string.call_time, timeLeftMin, timeLeftSec)
    }

    private fun updateGiftInfo(milestone: GiftMilestoneModel, milestoneView: GiftMilestoneView) {
        // Hides any spinner left over from an earlier purchase before rebinding.
        giGiftInfo.showHideProgressBar(false)
        giGiftInfo.bindView(
            {
                milestone.gift
            },
            {
                milestone.duration
            },
            { view: SessionTimerGiftInfoView, gift: GiftModel ->
                if (!isDone()) {
                    giGiftInfo.showHideProgressBar(true)
                    mOnBuyGift?.invoke(view, milestoneView, gift)
                }
            }
        )
    }
}
