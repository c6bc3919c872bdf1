package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.EmojiHtmlTextView

/**
 * Suggestion
 */
open class SuggestionTextItemListView : BaseView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_suggestion_text_item_list
    }

    /** For binding views on the fly */
    override fun getRoot(): ViewGroup? = this

    /** For creating and setting listener immediately after inflated */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvNameAndMessage = v.findViewById(R.id.tvNameAndMessage)
    }

    /** For binding with data */
    fun bind(userName : () -> String, message: () -> String) {
        // Both values are HTML-escaped so their markup shows as literal text. Newlines become
        // breaks only after escaping, so the tag survives. For example, "a<b\nc" becomes
        // "a&lt;b<br/>c".
        tvNameAndMessage.text =
                context.getString(R.string.suggestion_message_format, TextUtils.htmlEncode(userName()),
                        TextUtils.htmlEncode(message()).replace("\n", "<br/>"))
    }

    /**
     * Reading this before onCreateView throws UninitializedPropertyAccessException.
     */
    protected lateinit var tvNameAndMessage: EmojiHtmlTextView

}
