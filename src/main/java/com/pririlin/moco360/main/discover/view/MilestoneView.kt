/*
 * Shows one point on a minute-based progress track. It displays its minute label until the
 * progress reaches its threshold. Then it swaps the label for an icon, plays a scale-up animation
 * and reports the icon, the coin amount and whether it is the last point. reset returns it to the
 * unreached state, and isLast hides the connecting line after the final point.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class MilestoneView : BaseView {


    override fun getLayout() = R.layout.view_milestone

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var tvLine: View

    lateinit var tvMinute: TextView
    lateinit var ivMinute: ImageView

    lateinit var mScaleUpAnim: Animation

    var progress = 0 //minute value to reach this milestone
    var coinAmount = 0 //coin to take when reach this milestone
    var isLast = false
        set(value) {
            field = value

            // The setter can run before onCreateView assigns the lateinit views, so the guard
            // avoids an access error in that case.
            if (::tvLine.isInitialized) {
                tvLine.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
            }
        }

    override fun getRoot(): ViewGroup = this

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvLine = v.findViewById(R.id.tvLine)

        tvMinute = v.findViewById(R.id.tvMinute)
        ivMinute = v.findViewById(R.id.ivMinute)

        mScaleUpAnim = AnimationUtils.loadAnimation(context, R.anim.scale_up).apply {
            duration = 350L
        }

        // Every milestone starts unreached once its views exist.
        reset()
    }

    fun reset() {
        tvMinute.visibility = View.VISIBLE
        ivMinute.visibility = View.INVISIBLE
    }

    fun updateView(progress: Int, onReachedMilestone: ((View, Int, Boolean) -> Unit)? = null) {
        if (progress >= this.progress) {
            // The label's visibility serves as the "not yet reached" flag, so the callback fires
            // once until reset. For example, with a threshold of 5: 3 does nothing, 5 swaps to the
            // icon and fires, and 6 does not fire again.
            if (tvMinute.visibility == View.VISIBLE) {
                tvMinute.visibility = View.INVISIBLE

                ivMinute.visibility = View.VISIBLE
                ivMinute.startAnimation(mScaleUpAnim)

                onReachedMilestone?.invoke(ivMinute, coinAmount, isLast)
            }
        }
    }
}
