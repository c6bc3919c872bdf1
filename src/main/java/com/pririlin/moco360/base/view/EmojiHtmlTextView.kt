/*
 * HtmlTextView that adds emoji support through EmojiTextViewHelper, routing input filters and
 * all-caps through the helper.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.emoji.widget.EmojiTextViewHelper

class EmojiHtmlTextView : HtmlTextView {

    private lateinit var mEmojiTextViewHelper: EmojiTextViewHelper

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Built on first use rather than at field initialization, since the overrides below can run
     * from the superclass constructor before this class's fields are set; the first call also
     * updates the transformation method.
     */
    private fun getEmojiTextViewHelper(): EmojiTextViewHelper {
        if (!this::mEmojiTextViewHelper.isInitialized) {
            mEmojiTextViewHelper = EmojiTextViewHelper(this)
            mEmojiTextViewHelper.updateTransformationMethod()
        }
        return mEmojiTextViewHelper
    }

    override fun setFilters(filters: Array<InputFilter?>) {
        // The helper returns the filters with its own emoji filter added, so callers' filters are
        // kept.
        val actualFilters: Array<InputFilter?> = getEmojiTextViewHelper().getFilters(filters)
        super.setFilters(actualFilters)
    }

    override fun setAllCaps(allCaps: Boolean) {
        // The superclass applies all-caps first and the helper then adjusts its own handling to
        // match.
        super.setAllCaps(allCaps)
        getEmojiTextViewHelper().setAllCaps(allCaps)
    }
}
