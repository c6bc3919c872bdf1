/*
 * Row view for the friend search list that points its base class at the row layout and at the
 * name, country and avatar view ids, and adds a star icon.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseItemListView

open class SearchFriendItemListView : BaseItemListView {

    var ivStar: ImageView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_search_friend_item_list
    }

    override fun getTitleId() = R.id.tvName

    override fun getSubTitleId() = R.id.tvCountry

    override fun getAvatarId() = R.id.ivAvatar

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        // The star is looked up after the base setup has run; until then ivStar is null, so
        // callers must reach it with safe calls.
        ivStar = v.findViewById(R.id.ivStar)
    }
}
