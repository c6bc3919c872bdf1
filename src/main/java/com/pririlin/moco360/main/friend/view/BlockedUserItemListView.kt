/*
 * Adds an unblock button to the search-friend row by using its own layout and looking up the
 * button after the parent finds its views.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import com.pririlin.moco360.R

class BlockedUserItemListView : SearchFriendItemListView {
    var btnUnblock: Button? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        // Until this runs, btnUnblock stays null, which is why the adapter reaches it with safe
        // calls.
        btnUnblock = v.findViewById(R.id.btnUnblock)
    }

    protected override fun getLayout(): Int =
        R.layout.view_blocked_user_item_list
}
