/*
 * Binds a group-style gift notification row. Instead of plain values, it hands the view two
 * lambdas: one returns the message text for the current user's id, and the other returns the gift
 * image reference.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.GiftNotificationView
import sdk.chat.core.dao.Message

class GiftNotificationViewHolder(view: GiftNotificationView, adapter: ChatAdapter, myId: String) : BaseChatAdapter.ViewHolder<GiftNotificationView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {
        // The model is read only when the view calls these lambdas. A null giftImage is turned
        // into an empty string, so the view never gets null here.
        mView.bind({ obj.getMessage(mMyId) }, { obj.giftImage ?: "" })
    }

    /**
     * Ownership is decided by the message model comparing itself with the given id.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)

}
