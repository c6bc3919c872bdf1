/*
 * Button that handles its own clicks: setOnClickListener keeps the caller's listener and registers
 * this view in its place, so each click disables the button for 500 ms before it forwards the
 * click.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.pririlin.moco360.base.model.Logger

class DebounceButton : AppCompatButton, View.OnClickListener {

    private var mClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setOnClickListener(l: OnClickListener?) {
        // With null, this view is still registered, so clicks only debounce.
        mClickListener = l
        super.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        Logger.d("${DebounceButton::class.java.simpleName} -> button click")
        debounce()
        mClickListener?.onClick(v)
    }

    private fun debounce() {
        // A disabled view gets no clicks, so taps within the window are dropped; the delayed
        // action enables the button again whatever its state has become.
        isEnabled = false
        postDelayed({
            isEnabled = true
        }, 500)
    }

}
