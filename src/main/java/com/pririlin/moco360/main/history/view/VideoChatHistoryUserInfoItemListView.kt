/*
 * Reuses the search-friend row view with a history-specific layout, and overrides getAvatarId to
 * return 0 rather than a view id; the history adapter fills its title and subTitle.
 */
package com.pririlin.moco360.main.history.view

import android.content.Context
import android.util.AttributeSet

import com.pririlin.moco360.R
import com.pririlin.moco360.main.friend.view.SearchFriendItemListView

class VideoChatHistoryUserInfoItemListView : SearchFriendItemListView {

    override fun getAvatarId(): Int {
        return 0
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_video_chat_history_user_info_item_list
    }
}
