/*
 * Text view that shows the time left until an end time, refreshed by a Runnable that reposts
 * itself. endTime shows HH:MM:SS each second, with days folded into hours. countDown lets the
 * caller build the text from days, hours, minutes and seconds, pick the delay, and have the end
 * time re-read on every tick. Both cancel the pending tick before posting a new one, and both call
 * onEnded and stop when StringUtils.countDownTime returns null.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.pririlin.moco360.base.model.StringUtils

class CountDownTimeTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The next tick of the running loop; a new endTime or countDown call cancels it, so one loop
     * runs at a time.
     */
    private var mNextTick: Runnable? = null

    fun setTextSize(textSize: () -> Float) {
        // The lambda is read once, here; the size is in sp units.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize())
    }

    fun setFont(typeFace: () -> Typeface?) {
        val f = typeFace()
        if (f != null) typeface = f
    }

    fun setTextColor(color: () -> Int) {
        setTextColor(color())
    }

    fun endTime(
        endTime: () -> Long,
        onEnded: () -> Unit
    ) {
        updateEndTime(
            endTime(),
            onEnded
        )
    }

    fun countDown(
        endTime: () -> Long,
        delayMills: () -> Long,
        onGetText: (d: Int, h: Int, m: Int, s: Int) -> String,
        onEnded: () -> Unit
    ) {
        removeCallbacks(mNextTick)
        val countDownTime = StringUtils.countDownTime(
            endTime()
        )

        if (countDownTime == null) {
            onEnded()
            return
        }

        val (days, hours, minutes, seconds) = countDownTime

        // If any part is negative the text is left as it was, but the next tick is still posted.
        if (days >= 0 && hours >= 0 && minutes >= 0 && seconds >= 0) {
            text = onGetText(days, hours, minutes, seconds)
        }

        mNextTick = Runnable {
            // endTime and delayMills stay lambdas, so each tick reads them afresh.
            countDown(endTime, delayMills, onGetText, onEnded)
        }
        postDelayed(mNextTick, delayMills())
    }

    private fun updateEndTime(
        endTime: Long,
        onEnded: () -> Unit
    ) {
        removeCallbacks(mNextTick)
        val countDownTime =
            StringUtils.countDownTime(endTime)

        if (countDownTime == null) {
            onEnded()
            return
        }

        val (days, hours, minutes, seconds) = countDownTime

        // Days are not checked here; 1 day, 2 h, 3 m, 4 s shows as 26:03:04.
        if (hours >= 0 && minutes >= 0 && seconds >= 0) {
            val daysOfHour = days * 24
            text = String.format("%02d:%02d:%02d", daysOfHour + hours, minutes, seconds)
        }

        mNextTick = Runnable {
            // The end time already read is reused, so a changed end time applies only after
            // endTime is called again.
            updateEndTime(
                endTime,
                onEnded
            )
        }
        postDelayed(mNextTick, 1000L)
    }

}
