/*
 * Base dialog that sends clicks on the view a subclass returns from getSwipeButton to
 * onSwipeButtonActive. A null view gets no listener.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.view.View

abstract class SwipeButtonDialog(context: Context): BaseDialog(context) {

    override fun initView() {
        getSwipeButton()?.setOnClickListener {
            onSwipeButtonActive()
        }
    }

    abstract fun onSwipeButtonActive()

    abstract fun getSwipeButton(): View?
}
