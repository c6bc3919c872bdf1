/*
 * Extends the search-friend row with add-friend and request-sent buttons. onCreateView finds the
 * buttons by id after the parent's own setup, and getLayout names the row layout that holds them.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import com.pririlin.moco360.R

/**
 * Search friend row with add-friend and request-sent buttons.
 */
class AddFriendItemListView : SearchFriendItemListView {

    /**
     * These stay null until onCreateView assigns them, and remain null if the layout lacks the id.
     */
    var btnAddFriend: Button? = null
    var btnRequestSent: Button? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        btnAddFriend = v.findViewById<Button>(R.id.btnAddFriend)
        btnRequestSent = v.findViewById<Button>(R.id.btnRequestSent)
    }

    override fun getLayout(): Int {
        return R.layout.view_add_friend_item_list
    }
}
