package com.pririlin.moco360.base.view

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * A TextView whose plain text, from code or from the layout, is rendered as HTML. Line breaks in
 * the text are kept. Text that is already styled (Spanned) is shown as it is.
 */
open class HtmlTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setText(text: CharSequence?, type: BufferType?) {
        val html = if (text == null || text is Spanned) text
        else HtmlCompat.fromHtml(text.toString().replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        super.setText(html, type)
    }
}
