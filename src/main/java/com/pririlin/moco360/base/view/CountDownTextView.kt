/*
 * Text view that counts down once per second by posting delayed steps on itself and formatting a
 * string resource with the current value. countDownText starts the loop, or, while a loop runs,
 * shows the new value and queues it as the next step's value. Each step calls
 * countDownTextInternal until the value reaches zero, and then finishInternal shows 0 and calls
 * onFinished. isPaused and the external pause check hold the value instead of decrementing it.
 * isStopped ends the loop at its next step without calling onFinished, and reset clears both
 * flags.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.pririlin.moco360.base.model.Logger

class CountDownTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val mTag = "CountDownTextView"

    private var mIsRunning = false
    /**
     * A value above 0 replaces the next step's own value once and is then cleared; 0 means no
     * override.
     */
    private var mNewCountDownFromValue = 0

    var isPaused: Boolean = false
    /**
     * Checked only when a posted step fires, so a stop takes effect up to one second later and
     * clears mIsRunning.
     */
    var isStopped: Boolean = false

    fun countDownText(
        @StringRes getText: () -> Int,
        countDownFrom: () -> Int,
        onFinished: () -> Unit,
        onPausedFromExternal: (() -> Boolean)? = null
    ) {
        // countDownFrom is called again when the loop starts below, so the loop begins from that
        // second reading.
        val fromValue = countDownFrom()

        if (fromValue <= 0) {
            finishInternal(
                getText(),
                onFinished
            )
            return
        }

        // A second loop would double the rate, so the running loop receives the value instead.
        if (mIsRunning) {
            text = context.getString(getText(), fromValue)
            mNewCountDownFromValue = fromValue
            return
        }

        countDownTextInternal(
            getText(),
            countDownFrom(),
            onFinished,
            onPausedFromExternal
        )
    }

    private fun countDownTextInternal(
        getText: Int,
        countDownFrom: Int,
        onFinished: () -> Unit,
        onPausedFromExternal: (() -> Boolean)?
    ) {

        if (countDownFrom <= 0) {
            finishInternal(
                getText,
                onFinished
            )
            return
        }

        val isPausedFromExternal: Boolean =
            onPausedFromExternal?.invoke() ?: false
        Logger.d("$mTag -> isPaused: $isPaused, isPausedFromExternal: $isPausedFromExternal")

        mIsRunning = true
        text = context.getString(getText, countDownFrom)

        nextCountDownText(
            getText,
            when {
                // Starting from 5 while running: it shows 5 and the next step gets 4; while paused
                // the next step gets 5 again, so the display holds.
                isPaused || isPausedFromExternal -> countDownFrom
                else -> countDownFrom - 1
            },
            onFinished,
            onPausedFromExternal
        )
    }

    private fun nextCountDownText(
        getText: Int,
        countDownFrom: Int,
        onFinished: () -> Unit,
        onPausedFromExternal: (() -> Boolean)?
    ) {
        postDelayed({

            if (isStopped) {
                mIsRunning = false
                return@postDelayed
            }

            val newCountDownFromValue =
                if (mNewCountDownFromValue > 0) {
                    mNewCountDownFromValue
                } else {
                    countDownFrom
                }

            countDownTextInternal(
                getText,
                newCountDownFromValue,
                onFinished,
                onPausedFromExternal
            )

            // Cleared after countDownTextInternal has already posted the following step with the
            // value it computed, so the override applies to one step only.
            mNewCountDownFromValue = 0
        }, 1000)
    }

    fun setCountDown(countDownFrom: Int) {
        mNewCountDownFromValue = countDownFrom
    }

    fun reset() {
        isPaused = false
        isStopped = false
    }

    /**
     * Shows the resource formatted with 0 and marks the loop as not running before calling back,
     * so onFinished may start a new countdown.
     */
    private fun finishInternal(getText: Int, onFinished: () -> Unit) {
        mIsRunning = false
        text = context.getString(getText, 0)
        onFinished()
    }
}
