/*
 * Image view that handles its own clicks: setOnClickListener keeps the caller's listener and
 * registers this view in its place, so each click disables the view for 500 ms before it forwards
 * the click.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.pririlin.moco360.base.model.Logger

class DebounceImageView : AppCompatImageView, View.OnClickListener {

    private var mClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setOnClickListener(l: OnClickListener?) {
        // With null, this view is still registered, so a click only debounces.
        mClickListener = l
        super.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        Logger.d("${DebounceImageView::class.java.simpleName} -> click")
        debounce()
        mClickListener?.onClick(v)
    }

    private fun debounce() {
        // A disabled view gets no clicks, so taps within the 500 ms are dropped; the delayed
        // action enables the view again whatever its state has become.
        isEnabled = false
        postDelayed({
            isEnabled = true
        }, 500)
    }

}
