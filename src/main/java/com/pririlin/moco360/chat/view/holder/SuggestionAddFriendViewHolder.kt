/*
 * Adds an accept-friend control to suggestion text rows. After the parent binding, rows from other
 * users show the control, route its click with the row position to the adapter's onAcceptFriend,
 * and show the add-friend coin price.
 */
package com.pririlin.moco360.chat.view.holder

import android.view.View

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.SuggestionAddFriendItemListView

import sdk.chat.core.dao.Message

public class SuggestionAddFriendViewHolder(
    view: SuggestionAddFriendItemListView,
    adapter: ChatAdapter,
    myId: String
) : SuggestionTextViewHolder<SuggestionAddFriendItemListView>(view, adapter, myId) {
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    public override fun onBind(
        obj: OnMessageModelListener<Message>,
        position: Int,
        listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?,
        backgroundItemType: BackgroundItemMessageType,
        isMyMessage: Boolean
    ) {
        super.onBind(obj, position, listener, backgroundItemType, isMyMessage)
        if (isMyMessage) {
            // Own rows hide the control and clear the click handler, so a recycled holder drops
            // the previous row's action.
            mView.acceptFriendVisibility { View.GONE }
            mView.acceptFriendClick(null)
        } else {
            mView.acceptFriendVisibility { View.VISIBLE }
            mView.acceptFriendClick { mAdapter.onAcceptFriend(obj, position) }
            mView.acceptFriendPrice(
                { obj.addFriendCoin },
                {
                    // The max-coin part is hidden for female users: isFemale true gives View.GONE,
                    // and otherwise it stays View.VISIBLE.
                    var maxCoinVisibility = View.VISIBLE
                    if (obj.isFemale) {
                        maxCoinVisibility = View.GONE
                    }
                    maxCoinVisibility
                }
            )
        }
    }
}
