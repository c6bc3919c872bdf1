/*
 * Shows a received coin amount with an optional multiplier badge. onCreateView binds both text
 * views and calls reset, which hides the badge and shows "0". updateRate then shows the badge only
 * for rates above 1.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AnimationUtils
import com.pririlin.moco360.base.view.BaseView

class ReceivedCoinView: BaseView {

    lateinit var tvXRate: TextView
    lateinit var tvCoinAmount: TextView

    override fun getLayout(): Int =
        R.layout.view_received_coin

    override fun getRoot(): ViewGroup =
        this

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvXRate = v.findViewById(R.id.tvXRate)
        tvCoinAmount = v.findViewById(R.id.tvCoinAmount)

        reset()
    }

    fun reset() {
        tvXRate.visibility = View.GONE
        tvCoinAmount.visibility = View.VISIBLE
        tvCoinAmount.text = "0"
    }

    fun updateRate(rate: Int) {
        // Cancels any running animation on the badge so a new update does not stack on an old one.
        tvXRate.animation?.cancel()
        // For example, rate 3 shows lb_x_reward formatted with "3" and animates the badge, while a
        // rate of 1, 0 or below hides it.
        if (rate > 1) {
            tvXRate.text =
                context.resources.getString(R.string.lb_x_reward, rate.toString())
            tvXRate.visibility = View.VISIBLE
            AnimationUtils.doTranslateAnimation(tvXRate, 250L, 0, 4)
        } else {
            tvXRate.visibility = View.GONE
        }
    }
}
