/*
 * Draws a vertical progress bar with milestone markers placed along it by their share of the
 * longest milestone duration. updateView removes the old markers and adds one MilestoneView per
 * milestone, pinning each to the parent's bottom edge with a margin worked out from the bar's
 * current pixel height. updateProgress turns an elapsed duration into a percent of that longest
 * duration, sets the bar and passes the percent to every cached marker. updateProgress therefore
 * depends on an earlier updateView, since mMaxDuration stays 0 until then and every update just
 * resets the bar.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.discover.model.MilestoneModel
import java.text.DecimalFormat

class VerticalCallTimeView : BaseView {

    lateinit var clViewRoot: ConstraintLayout
    lateinit var pbProgressBar: ProgressBar
    lateinit var tvTwoMinutes: TextView
    /**
     * Markers currently attached to clViewRoot, keyed by their generated view id, so they can be
     * removed on the next updateView and refreshed on each progress update.
     */
    private val mCacheView = HashMap<Int, MilestoneView>()
    /**
     * Keeps at most one decimal and drops a trailing zero, so 1.5 prints as "1.5" and 2.0 prints
     * as "2".
     */
    private val mDecimalFormat = DecimalFormat("#.#")
    /**
     * Longest milestone duration; 0 means no milestones have been set, and updateProgress then
     * only resets the bar.
     */
    private var mMaxDuration: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_vertical_call_time
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        clViewRoot = v.findViewById(R.id.clViewRoot)
        pbProgressBar = v.findViewById(R.id.pbProgress)
        tvTwoMinutes = v.findViewById(R.id.tvTwoMinutes)
        reset()
    }

    /**
     * Under 60 the raw number is used as seconds, so 45 gives "45". Exactly 60 uses the singular
     * minute string. Otherwise the duration is shown in minutes: 90 gives "1.5" and 120 gives "2".
     */
    private fun getTimeText(duration: Int): String {
        return context.resources.run {
            when {
                duration < 60 -> {
                    getString(R.string.lb_x_sec, duration.toString())
                }
                duration == 60 -> {
                    getString(R.string.lb_x_min, "1")
                }
                else -> {
                    getString(R.string.lb_x_mins, mDecimalFormat.format((duration / 60f)))
                }
            }
        }
    }

    private fun removeCachedView() {
        mCacheView.forEach {
            clViewRoot.removeView(it.value)
        }
        mCacheView.clear()
    }

    fun reset() {
        pbProgressBar.progress = 0
    }

    fun updateProgress(duration: Long, onReachedMilestone: ((view: View, coinReward: Int, last: Boolean) -> Unit)? = null) {
        if (mMaxDuration <= 0) {
            reset()
            return
        }

        // Example: duration 30 with a max of 120 gives 30 / 120 * 100 = 25.
        val percent = (duration.toFloat() / mMaxDuration * 100).toInt()
        if (percent == 0) {
            reset()
        }

        pbProgressBar.progress = if (percent > 100) 100 else percent

        Logger.d("VerticalCallTimeView -> Progress: $percent")

        // Past 100 the bar stays clamped at full, and markers are no longer updated.
        if (percent <= 100) {
            mCacheView.forEach {
                it.value.updateView(percent, onReachedMilestone)
            }
        }
    }

    fun updateView(milestones: ArrayList<MilestoneModel>) {
        removeCachedView()

        // An empty list gives null here, so the old markers are removed but mMaxDuration keeps its
        // previous value.
        val maxMilestone = milestones.maxBy {
            it.duration
        }

        if (maxMilestone != null) {
            mMaxDuration = maxMilestone.duration
            // Marker offsets scale with the bar's measured height; before layout this height is 0.
            val totalHeight = pbProgressBar.height
            Logger.d("VerticalCallTimeView -> height: $totalHeight, max: $mMaxDuration")

            milestones.forEach {
                addMilestoneView(totalHeight, mMaxDuration, it, clViewRoot)
            }
        }
    }

    private fun addMilestoneView(
        totalHeight: Int,
        max: Int,
        ms: MilestoneModel,
        addTo: ConstraintLayout
    ) {

        val last = ms.duration == max
        // Rounds to the nearest percent: duration 45 of max 120 gives 4500 / 120 = 37.5, plus 0.5,
        // which truncates to 38.
        val percent = ((((ms.duration * 100).toFloat() / max) + 0.5).toInt())
        val milestoneHeight = resources.getDimensionPixelSize(R.dimen.milestone_height)
        // Subtracting half the marker height centres the marker on its point. With height 400,
        // percent 38 and marker height 40, this is 152 - 20 = 132.
        val marginBottom = (totalHeight * percent) / 100 - milestoneHeight / 2
        val newId = View.generateViewId()
        Logger.d("VerticalCallTimeView ->duration: ${ms.duration}, percent: $percent, marginBottom: $marginBottom")

        // A width of 0 combined with the start and end constraints below makes the marker span the
        // parent's full width.
        val params = ConstraintLayout.LayoutParams(0, milestoneHeight)

        val milestoneView = MilestoneView(context)
        milestoneView.id = newId
        milestoneView.layoutParams = params
        milestoneView.tag = ms
        milestoneView.isLast = last
        milestoneView.tvMinute.text = getTimeText(ms.duration)
        milestoneView.progress = percent
        milestoneView.coinAmount = ms.coinAmount

        addTo.addView(milestoneView)

        // Reset position of new view
        val constrainSet = ConstraintSet()
        // Cloning after addView keeps the constraints of existing children and includes the new
        // id, so applyTo changes only the new marker's position.
        constrainSet.clone(addTo)
        constrainSet.connect(newId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        constrainSet.connect(newId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        constrainSet.connect(newId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginBottom)
        constrainSet.applyTo(addTo)

        mCacheView[newId] = milestoneView
    }
}
