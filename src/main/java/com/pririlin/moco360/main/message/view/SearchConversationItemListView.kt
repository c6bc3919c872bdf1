/*
 * Conversation row view that keeps ConversationItemListView's behaviour but inflates the
 * search-result row layout instead.
 */
package com.pririlin.moco360.main.message.view

import android.content.Context
import android.util.AttributeSet

import com.pririlin.moco360.R

class SearchConversationItemListView : ConversationItemListView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_search_conversation_item_list
    }
}
