/*
 * A RecyclerView that reports the start and end of each touch to callbacks set through
 * handleTouchEvent, and turns quick taps into performClick calls. dispatchTouchEvent only watches
 * each event before passing it on unchanged, so these hooks never consume a touch.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class HandlerTouchRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var mOnTouchDown: ((() -> Unit)?) = null
    private var mOnTouchUp: ((() -> Unit)?) = null
    /**
     * This starts at construction time and is reset on every ACTION_DOWN. The ACTION_UP check
     * measures from this value.
     */
    private var mTouchDownMills: Long = System.currentTimeMillis()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mTouchDownMills = System.currentTimeMillis()
                    mOnTouchDown?.invoke()
                }
                MotionEvent.ACTION_UP -> {
                    // A short press counts as a click
                    if (System.currentTimeMillis() - mTouchDownMills <= 150) {
                        performClick()
                    }
                    mOnTouchUp?.invoke()
                }
                // A cancelled gesture still reports its end but never counts as a click.
                MotionEvent.ACTION_CANCEL -> mOnTouchUp?.invoke()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun handleTouchEvent(onTouchDown: (() -> Unit)?, onTouchUp: (() -> Unit)?) {
        mOnTouchDown = onTouchDown
        mOnTouchUp = onTouchUp
    }
}
