/*
 * Base view whose subclasses call copy: it notifies the optional callback first, then hands the
 * string and the lb_copied_to_clipboard text to StringUtils.copyToClipBoard.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils

abstract class CopyableStringView : BaseView {

    private var mOnCopyClick: ((string: String) -> Unit)? = null

    @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null
    ) : super(context, attrs)

    protected fun copy(string: String) {
        mOnCopyClick?.invoke(string)
        StringUtils.copyToClipBoard(
            context,
            string,
            context.resources.getString(R.string.lb_copied_to_clipboard)
        )
    }

    /**
     * Passing null removes the callback; copy still puts the string on the clipboard.
     */
    fun setOnCopyClick(onCopyClick: ((String) -> Unit)?) {
        this.mOnCopyClick = onCopyClick
    }

}
