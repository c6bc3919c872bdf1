/*
 * Shows the screen for when session time has run out, with a countdown and a button to send a
 * gift. bindView must run before the button can act: it stores the gift and send callback,
 * restarts the countdown from COUNT_DOWN_FROM and fills the gift info panel. A click on the send
 * button restarts the countdown and passes the stored gift to the callback. Pause, resume and stop
 * only set flags on the countdown view.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.CountDownTextView
import com.pririlin.moco360.main.discover.model.GiftModel

class SessionTimerOutOfTimeView : BaseView, View.OnClickListener {

    companion object {
        const val COUNT_DOWN_FROM = 5
    }

    private var mOnSendGift: ((GiftModel) -> Unit)? = null
    private lateinit var tvCountDown: CountDownTextView
    private lateinit var giGiftInfo: SessionTimerGiftInfoOutOfTimeView
    private lateinit var btnSendGift: Button
    private lateinit var mGiftModel: GiftModel

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvCountDown = v.findViewById(R.id.tvCountDown)
        giGiftInfo = v.findViewById(R.id.giGiftInfo)
        btnSendGift = v.findViewById(R.id.btnSendGift)
        btnSendGift.setOnClickListener(this)
    }

    override fun getLayout(): Int {
        return R.layout.view_session_timer_out_of_time
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSendGift -> {
                // Checking isInitialized avoids the exception that reading the lateinit gift would
                // throw if a click arrives before bindView.
                if (this::mGiftModel.isInitialized && mOnSendGift != null) {
                    // Each send restarts the countdown at 5 before the callback runs.
                    tvCountDown.setCountDown(COUNT_DOWN_FROM)
                    mOnSendGift?.invoke(mGiftModel)
                }
            }
        }
    }

    fun bindView(
        giftModel: () -> GiftModel,
        duration: () -> Int,
        onSendGift: (GiftModel) -> Unit,
        onFinished: () -> Unit,
        onPausedFromExternal: () -> Boolean
    ) {
        // The gift lambda is called once here and its result is kept for clicks, while the info
        // panel receives the lambda itself.
        mGiftModel = giftModel.invoke()
        mOnSendGift = onSendGift
        // Resetting first lets a repeated bind start a new countdown instead of continuing the old
        // one.
        tvCountDown.reset()
        tvCountDown.countDownText(
            { R.string.text_format_1 },
            { COUNT_DOWN_FROM },
            onFinished,
            onPausedFromExternal
        )
        giGiftInfo.bindView(giftModel, duration)
    }

    fun pauseCountDown() {
        tvCountDown.isPaused = true
    }

    fun resumeCountDown() {
        tvCountDown.isPaused = false
    }

    fun stopCountDown() {
        tvCountDown.isStopped = true
    }
}
