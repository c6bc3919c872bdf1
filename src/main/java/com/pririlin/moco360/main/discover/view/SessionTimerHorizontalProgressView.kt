/*
 * Drives a horizontal countdown bar with gift milestone markers placed in a row beneath it.
 * setMilestones must run first: it creates one GiftMilestoneView per model, places each with a
 * ConstraintSet, and sums the durations into the bar's maximum. plusTime, minusTime and
 * reachedMilestone then change the shared counter and redraw the bar as a percentage of that
 * maximum. They also set the ended and done flags and call the stored callbacks. Two maps together
 * keep the milestone order: list index to view id, and view id to view. Each view's enabled flag
 * tells the current milestone from the next one.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel

class SessionTimerHorizontalProgressView @JvmOverloads constructor(context: Context,
                                                                   attrs: AttributeSet? = null)
    : BaseView(context, attrs) {
    private val mTag = "SessionTimerHorizontalProgressView"
    private var mMaxDuration = 0
    private var mLastMarginStart = 0
    private var mCurrentDuration = 0
    /**
     * Keyed by generated view id; removeCachedView detaches every entry from clViewRoot and then
     * empties the map.
     */
    private val mCacheView = HashMap<Int, GiftMilestoneView>()
    /**
     * Keyed by the milestone's position in the list, so the index loops below visit markers in
     * list order.
     */
    private val mCacheViewState = HashMap<Int, Int>()
    private var mIsDone = false
    private var mOnDone: (() -> Unit)? = null
    private var mIsEnded = false
    private var mOnTimeEnded: (() -> Unit)? = null


    private lateinit var clViewRoot: ConstraintLayout
    private lateinit var pbProgressBar: ProgressBar

    /**
     * Walks indexes upward and returns the first cached marker that is still disabled. Returns
     * null when every marker is enabled or none has been set.
     */
    fun getNextMilestoneView(): GiftMilestoneView? {
        val size = mCacheViewState.size - 1

        for (index in 0..size) {
            val id = mCacheViewState[index]

            if (id != null && id > 0) {
                val view = mCacheView[id]

                if (view != null && !view.isEnabled) {
                    return view
                }
            }
        }

        return null
    }

    /**
     * Walks indexes downward and returns the highest-positioned marker that is enabled. An index
     * with no entry is skipped by the null check.
     */
    fun getCurrentMilestoneView(): GiftMilestoneView? {
        for (index in mCacheViewState.size downTo 0) {
            val id = mCacheViewState[index]

            if (id != null && id > 0) {
                val view = mCacheView[id]

                if (view != null && view.isEnabled) {
                    return view
                }
            }
        }

        return null
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        clViewRoot = v.findViewById(R.id.clViewRoot)
        pbProgressBar = v.findViewById(R.id.pbProgress)
    }

    override fun getLayout(): Int {
        return R.layout.view_session_timer_horizontal_progress
    }

    /**
     * Clears the bar, the counter and both flags. It then enables only the marker at index 0 and
     * disables the rest, which matches the state setMilestones creates.
     */
    fun reset() {
        pbProgressBar.progress = 0
        mLastMarginStart = 0
        mCurrentDuration = 0
        mIsEnded = false
        mIsDone = false

        val size = mCacheViewState.size - 1

        for (index in 0..size) {
            val id = mCacheViewState[index]

            if (id != null && id > 0) {
                val milestoneView = mCacheView[id]

                if (milestoneView != null) {
                    milestoneView.reset()
                    milestoneView.isEnabled = index == 0
                }
            }
        }

        Logger.d("$mTag -> reset -> mCurrentDuration: $mCurrentDuration")
    }

    fun onTimeEnded(onTimeEnded: () -> Unit) {
        mOnTimeEnded = onTimeEnded
    }

    fun plusTime(duration: Int): Int {
        Logger.d("$mTag -> plusTime -> duration: $duration, mCurrentDuration: $mCurrentDuration")

        synchronized(mCurrentDuration) {
            mCurrentDuration += duration
            updateProgress(mCurrentDuration)

            // A negative duration can push the counter below zero. updateProgress then leaves the
            // bar unchanged and the timer counts as ended, but unlike minusTime no callback runs.
            mIsEnded = mCurrentDuration < 0
        }

        return mCurrentDuration
    }

    /**
     * Once the counter sits at exactly 0, further calls do nothing and return 0. Reaching or
     * passing zero returns 0 and stores 0: 1 minus 3 stores 0.
     */
    fun minusTime(duration: Int = 1): Int {
        Logger.d("$mTag -> minusTime -> duration: $duration, mCurrentDuration: $mCurrentDuration")

        synchronized(mCurrentDuration) {
            if (mCurrentDuration != 0) {
                mCurrentDuration -= duration
                // The bar is redrawn before clamping, so a result below zero keeps the bar's
                // previous value. Example: 1 minus 3 gives -2, updateProgress returns early, and
                // then 0 is stored. mOnTimeEnded runs once per drop to zero, because later calls
                // take the zero branch.
                updateProgress(mCurrentDuration)

                if (mCurrentDuration <= 0) {
                    mCurrentDuration = 0
                    mIsEnded = true

                    mOnTimeEnded?.invoke()

                    return 0
                }
            } else {
                Logger.d("$mTag -> minusTime -> mCurrentDuration: $mCurrentDuration -> ignore because it is ended before")
                return 0
            }
        }

        return mCurrentDuration
    }

    /**
     * Ignores ids that have no cached marker. Otherwise it marks the milestone, credits its
     * duration to the counter, and clears both flags, so an ended timer runs again. Only a
     * successful last milestone sets done and calls the onDone given to setMilestones.
     */
    fun reachedMilestone(viewId: Int, isSuccess: Boolean) {
        val milestoneView = mCacheView[viewId] ?: return

        milestoneView.reachedMilestone(isSuccess)

        plusTime(milestoneView.giftMilestoneModel.duration)
        mIsDone = false
        mIsEnded = false

        if (isSuccess && milestoneView.isLast) {
            mIsDone = true

            mOnDone?.invoke()
        }
    }

    fun isDone(): Boolean {
        return mIsDone
    }

    fun isEnded(): Boolean {
        return mIsEnded
    }

    /**
     * Shows duration as a whole percentage of the summed milestone durations, capped at 100.
     * Example: 30 of 120 gives 25, while 150 of 120 gives 125 and is shown as 100. Negative values
     * are ignored.
     */
    private fun updateProgress(duration: Int) {
        if (duration < 0) {
            return
        }

        val progressValue = ((duration.toFloat() / mMaxDuration) * 100).toInt()

        Logger.d("$mTag -> Progress: $progressValue")

        val value = if (progressValue > 100) 100 else progressValue

        // The animated overload of setProgress exists only from API 24 (N); older versions set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pbProgressBar.setProgress(value, true)
        } else {
            pbProgressBar.progress = value
        }
    }

    private fun removeCachedView() {
        mCacheView.forEach {
            clViewRoot.removeView(it.value)
        }

        mCacheView.clear()
    }

    /**
     * Each call replaces the previous markers. onDone is stored for reachedMilestone, and
     * onMilestoneClick is handed to every marker view.
     */
    fun setMilestones(milestones: ArrayList<GiftMilestoneModel>,
                      onDone: () -> Unit,
                      onMilestoneClick: ((GiftMilestoneView, GiftMilestoneModel, Boolean) -> Unit)? = null) {
        removeCachedView()

        mIsDone = false
        mOnDone = onDone
        mMaxDuration = milestones.sumBy {
            it.duration
        }

        // Uses the bar's current width, so markers only land correctly once the bar has been laid
        // out.
        val maxWidth = pbProgressBar.width
        val viewHeight = resources.getDimensionPixelSize(R.dimen.gift_milestone_height)
        val halfOfViewHeight = viewHeight / 2F

        // Milestones are spread evenly across the width of the progress bar
        val spacing = maxWidth.toFloat() / (if (milestones.size <= 1) 1F else (milestones.size - 1).toFloat())
        val marginTop = resources.getDimensionPixelSize(R.dimen.small_spacing)
        var lastMarginStart: Int

        milestones.forEachIndexed { index, milestone ->
            val isLast = index == (milestones.size - 1)
            val isFirst = index == 0

            // First is tested before last, so a single milestone sits at 0. Example: width 600,
            // four milestones and 40 px markers give spacing 200. Index 1 then starts at 180 and
            // index 2 at 380. The last starts at 560, so it ends flush with the bar's right edge.
            lastMarginStart = if (isFirst) 0
                            else if (isLast) maxWidth - viewHeight
                            else (spacing * index - halfOfViewHeight).toInt()

            Logger.d("$mTag -> maxWidth: $maxWidth, mMaxDuration: $mMaxDuration, duration: ${milestone.duration}, marginStart: $spacing, lastMarginStart: $lastMarginStart")

            val milestoneView = addMilestoneView(
                    pbProgressBar,
                    viewHeight,
                    milestone,
                    isLast,
                    lastMarginStart,
                    marginTop,
                    isFirst,
                    clViewRoot,
                    onMilestoneClick)

            // Filling both maps together keeps index lookup and id lookup pointing at the same
            // view.
            mCacheView[milestoneView.id] = milestoneView
            mCacheViewState[index] = milestoneView.id
        }
    }


    private fun addMilestoneView(progressBar: ProgressBar,
                                 viewHeight: Int,
                                 ms: GiftMilestoneModel,
                                 isLast: Boolean,
                                 marginStart: Int,
                                 marginTop: Int,
                                 isViewEnable: Boolean,
                                 addTo: ConstraintLayout,
                                 onMilestoneClick: ((GiftMilestoneView, GiftMilestoneModel, Boolean) -> Unit)? = null): GiftMilestoneView {
        // A fresh id lets the ConstraintSet below refer to this marker.
        val viewId = View.generateViewId()

        val giftMilestoneLayoutParam = ConstraintLayout.LayoutParams(viewHeight, viewHeight)

        // The model is kept as the view tag. Only the first marker is enabled at creation, because
        // setMilestones passes isFirst as isViewEnable.
        val milestoneView = GiftMilestoneView(context).apply {
            id = viewId
            layoutParams = giftMilestoneLayoutParam
            tag = ms
            isEnabled = isViewEnable

            setMilestone(ms, isLast, onMilestoneClick)
        }

        addTo.addView(milestoneView)

        // The view is added before clone so the set includes it. 0 is ConstraintSet.PARENT_ID, so
        // the marker starts marginStart from the parent's start, its top sits marginTop below the
        // bar, and its bottom is tied to the parent's bottom.
        val cst = ConstraintSet()
        cst.clone(addTo)
        cst.connect(viewId, ConstraintSet.START, 0, ConstraintSet.START, marginStart)
        cst.connect(viewId, ConstraintSet.TOP, progressBar.id, ConstraintSet.BOTTOM, marginTop)
        cst.connect(viewId, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        cst.applyTo(addTo)

        return milestoneView
    }
}
