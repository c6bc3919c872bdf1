/*
 * Extends the out-of-time gift row with a loading indicator and a click callback that reports this
 * view and its bound gift. The three-argument bindView fills the inherited fields and then wires
 * the listeners, while showHideProgressBar toggles the loading state.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.model.GiftModel

class SessionTimerGiftInfoView : SessionTimerGiftInfoOutOfTimeView {
    private lateinit var pbLoading: ProgressBar

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Super must run first so the inherited fields are bound from this class's layout, which
        // therefore must also hold their ids.
        super.onCreateView(v, attrs)
        pbLoading = v.findViewById(R.id.pbLoading)
    }

    override fun getLayout(): Int {
        return R.layout.view_session_timer_gift_info
    }

    fun bindView(
        giftModel: () -> GiftModel,
        duration: () -> Int,
        onClick: (SessionTimerGiftInfoView, GiftModel) -> Unit
    ) {
        bindView(giftModel, duration)

        // Swallow clicks on the loading indicator
        pbLoading.setOnClickListener {  }
        tvGiftPrice.setOnClickListener {
            // Forwards a price tap to the container's listener below, so both taps report the same
            // click.
            performClick()
        }
        this.setOnClickListener {
            onClick.invoke(this, mGiftModel)
        }
    }

    fun showHideProgressBar(isShowed: Boolean) {
        pbLoading.visibility = if (isShowed) View.VISIBLE else View.GONE
        // Loading makes the row non-clickable. setOnClickListener in bindView turns clickability
        // back on, so binding after the bar is shown re-enables taps.
        isClickable = !isShowed
    }
}
