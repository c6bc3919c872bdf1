/*
 * Defines the conversation row view. It gives the base item view its layout and the ids of the
 * avatar, title and subtitle. It also finds the message and time text views once the layout is
 * inflated.
 */
package com.pririlin.moco360.main.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseItemListView

open class ConversationItemListView : BaseItemListView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun getAvatarId(): Int {
        return R.id.avatar
    }

    override fun getTitleId(): Int {
        return R.id.title
    }

    override fun getSubTitleId(): Int {
        return R.id.subTitle
    }

    override fun getLayout(): Int {
        return R.layout.view_conversation_item_list
    }

    /**
     * The row itself is returned as the root view.
     */
    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * These views stay null until `onCreateView` runs, and they stay null if the layout lacks the
     * ids, so callers use safe calls.
     */
    var tvMessage: TextView? = null
    var tvTime: TextView? = null
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // The base class handles its own views first. Then the extra text views are looked up in
        // the same inflated view.
        super.onCreateView(v, attrs)
        tvMessage = v.findViewById(R.id.tvMessage)
        tvTime = v.findViewById(R.id.tvTime)
    }
}
