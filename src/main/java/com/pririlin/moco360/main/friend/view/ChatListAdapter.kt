/*
 * Lists chat entries, each drawn by a ChatListItemListView that binds itself from an
 * OnChatItemListModelListener. The adapter can also take an incoming (participant id, last-online
 * text) pair and write it into the matching entry while holding the base adapter's lock. A redraw
 * is asked for only when that entry's row is inside the visible range given by the caller.
 */
package com.pririlin.moco360.main.friend.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.friend.model.OnChatItemListModelListener

class ChatListAdapter(mChatInfo: ArrayList<OnChatItemListModelListener>) : BaseRecyclerViewAdapter<OnChatItemListModelListener, ChatListAdapter.ViewHolder>(mChatInfo, true) {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = ChatListItemListView(parent.context)
        view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ViewHolder(view)
    }

    // Updates the participant's last-online text and refreshes the row only if it is visible.
    fun updateLastOnline(lastOnlineData: Pair<Long, String>, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // Holds the lock so the lookup, the write and the index stay consistent with other changes
        // made under mLock.
        synchronized(mLock) {
            val participantId = lastOnlineData.first
            val chatInfo = data
            // Only the first entry with this participant id is updated, and an unknown id changes
            // nothing.
            val chatInfoModel: OnChatItemListModelListener? = chatInfo.firstOrNull { it.participantId == participantId }
            if (chatInfoModel != null) {
                chatInfoModel.lastOnline = lastOnlineData.second
                val position = chatInfo.indexOf(chatInfoModel)
                // With visible rows 3 to 8, an entry at 5 is redrawn now, while an entry at 10
                // keeps the new text and shows it when it is next bound.
                if (firstVisiblePosition <= position && lastVisiblePosition >= position) notifyItemChanged(position)
            }
        }
    }

    inner class ViewHolder(view: ChatListItemListView) : BaseViewHolder<OnChatItemListModelListener>(view) {
        val view: ChatListItemListView

        init {
            this.view = view
        }

        override fun onBind(obj: OnChatItemListModelListener, position: Int, listener: OnItemClickListener<OnChatItemListModelListener>?) {
            // Binding is left to the row view, which gets the position and the item click
            // listener.
            view.bind(obj, position, listener)
        }
    }
}
