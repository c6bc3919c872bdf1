/*
 * Binds a loading indicator row inside the chat list, pairing a LoadingItemView with a ChatAdapter
 * message model. Like the other rows, it asks the model whether the item belongs to the current
 * user.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.LoadingItemView
import sdk.chat.core.dao.Message

class LoadingViewHolder(view: LoadingItemView, adapter: ChatAdapter, myId: String) : BaseChatAdapter.ViewHolder<LoadingItemView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {
    }

    /**
     * Ownership is answered by the model's own isMyMessage check against the given id.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)
}
