/*
 * Reuses the suggestion item with a different layout, inheriting its view lookup and its
 * HTML-escaped bind unchanged; open so other items can extend it.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import com.pririlin.moco360.R

/**
 * Single Text
 */
open class SingleTextItemListView : SuggestionTextItemListView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_single_text_item_list
    }
}
