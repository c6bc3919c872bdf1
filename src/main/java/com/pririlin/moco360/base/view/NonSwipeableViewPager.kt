/*
 * A ViewPager whose touch paging can be turned off with isSwipeable. When it is off, both touch
 * hooks return false, so the pager neither takes nor handles the gesture and child views still
 * receive it.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context,
                attributes: AttributeSet) : super(context, attributes)

    /**
     * Defaults to true, so the pager acts as a normal ViewPager until this is set; setCurrentItem
     * still changes pages either way.
     */
    var isSwipeable: Boolean = true

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return try {
            // The && short-circuits, so the superclass never sees the event while swiping is
            // disabled.
            this.isSwipeable && super.onTouchEvent(e)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // An exception in the superclass touch handling is printed and reported as not
            // handled, so it never reaches the caller.
            false
        }    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return  try {
            this.isSwipeable && super.onInterceptTouchEvent(ev)
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }


}
