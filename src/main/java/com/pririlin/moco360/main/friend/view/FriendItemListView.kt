/*
 * Extends the search friend row with accept and decline buttons, using view_friend_item_list as
 * its layout and looking the buttons up after the parent's own view setup.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.annotation.LayoutRes
import com.pririlin.moco360.R

class FriendItemListView : SearchFriendItemListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Both stay null until onCreateView runs, and remain null if the layout has no matching id.
     */
    var btnAccept: Button? = null
    var btnDecline: Button? = null
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Runs first so the parent's setup works on the same view before the buttons are bound.
        super.onCreateView(v, attrs)
        btnAccept = v.findViewById<Button>(R.id.btnAccept)
        btnDecline = v.findViewById<Button>(R.id.btnDecline)
    }

    @LayoutRes
    override fun getLayout(): Int {
        return R.layout.view_friend_item_list
    }
}
