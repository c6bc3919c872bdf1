/*
 * Decides per gesture whether to intercept. The first move past the touch slop that is more
 * horizontal than vertical marks the gesture horizontal. From then until the next down it never
 * intercepts. Other moves go to SwipeRefreshLayout's own interception.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children (a horizontal list inside it
 * keeps scrolling), and only pulls to refresh on a vertical drag.
 */
class HorizontalSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    /**
     * Distance in pixels a finger must move before it counts as a drag.
     */
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mStartX = 0f
    private var mStartY = 0f
    private var mIsHorizontalDrag = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = ev.x
                mStartY = ev.y
                mIsHorizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once horizontal, the rest of the gesture stays with the child even if it turns
                // vertical.
                if (mIsHorizontalDrag) return false
                val dx = abs(ev.x - mStartX)
                // With a slop of 16, dx 20 and dy 10 is horizontal, while dx 20 and dy 25 is left
                // to the parent.
                if (dx > mTouchSlop && dx > abs(ev.y - mStartY)) {
                    mIsHorizontalDrag = true
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mIsHorizontalDrag = false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
