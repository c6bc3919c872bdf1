/*
 * A ViewPager that reports the start and end of each touch to callbacks set through
 * handleTouchEvent, and treats releases within 300 ms as clicks. It hooks onTouchEvent, so it only
 * sees events that reach the pager's own touch handling, and it always returns the base result.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HandlerTouchViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var mOnTouchDown: ((() -> Unit)?) = null
    private var mOnTouchUp: ((() -> Unit)?) = null
    /**
     * This is reset on each ACTION_DOWN and is the reference point for the tap-duration check.
     */
    private var mTouchDownMills: Long = System.currentTimeMillis()

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mTouchDownMills = System.currentTimeMillis()
                    mOnTouchDown?.invoke()
                }
                MotionEvent.ACTION_UP -> {
                    // A short press counts as a click
                    if (System.currentTimeMillis() - mTouchDownMills <= 300) {
                        performClick()
                    }
                    mOnTouchUp?.invoke()
                }
                // A cancelled gesture reports its end without a click.
                MotionEvent.ACTION_CANCEL -> mOnTouchUp?.invoke()
            }
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Either callback may be null to stop that notification. A new call replaces both earlier
     * callbacks.
     */
    fun handleTouchEvent(onTouchDown: (() -> Unit)?, onTouchUp: (() -> Unit)?) {
        mOnTouchDown = onTouchDown
        mOnTouchUp = onTouchUp
    }
}
