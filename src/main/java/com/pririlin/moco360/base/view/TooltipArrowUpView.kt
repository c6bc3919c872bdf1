/*
 * Shows tooltip text read from a styled XML attribute, and gives BaseView its layout resource and
 * itself as root. onCreateView reads the string, recycles the attribute array, then binds
 * tvContent from the passed view and sets the text.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R

class TooltipArrowUpView : BaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup =
        this

    lateinit var tvContent: TextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TooltipArrowUpView, 0, 0)
        var text: String? = null
        try {
            // Tooltip content text
            text = a.getString(0)
        } finally {
            // Runs even if reading throws, so the array is always recycled.
            a.recycle()
        }
        tvContent = v.findViewById(R.id.tvContent)
        tvContent.text = text
    }

    override fun getLayout(): Int =
        R.layout.view_tooltip_arrow_up
}
