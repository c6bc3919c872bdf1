/*
 * Shows a hint made of a static hand image, a Lottie hand animation and an up-arrow tooltip; each
 * part is switched on or off by its own method, in any order.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.TooltipArrowUpView

class HandView : BaseView {
    private lateinit var ivHand: ImageView
    private lateinit var ivHandAnim: LottieAnimationView
    private lateinit var tauTooltip: TooltipArrowUpView
    
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_hand
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivHand = v.findViewById(R.id.ivHand)
        ivHandAnim = v.findViewById(R.id.ivHandAnim)
        tauTooltip = v.findViewById(R.id.tauTooltip)
    }

    /**
     * Each show method evaluates its lambda only once per call. False sets the part to GONE, so it
     * takes no layout space, and the lambda is not checked again unless the method is called
     * again.
     */
    fun showHand(isShowed: () -> Boolean) {
        ivHand.visibility = if (isShowed()) View.VISIBLE else View.GONE
    }

    fun showHandAnim(isShowed: () -> Boolean) {
        ivHandAnim.visibility = if (isShowed()) View.VISIBLE else View.GONE
    }

    fun showTooltip(isShowed: () -> Boolean) {
        tauTooltip.visibility = if (isShowed()) View.VISIBLE else View.GONE
    }
}
