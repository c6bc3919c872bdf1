/*
 * Binds an ended-call chat row, pairing an EndedCallItemListView with a ChatAdapter message model.
 * The holder does not judge ownership itself: it asks the message model, passing on the current
 * user's id unchanged.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.EndedCallItemListView
import sdk.chat.core.dao.Message

/**
 * Declared open so that other holders can extend this ended-call row; the view, adapter and myId
 * all go straight to the base ViewHolder.
 */
open class EndedCallViewHolder(view: EndedCallItemListView, adapter: ChatAdapter, myId: String) : BaseChatAdapter.ViewHolder<EndedCallItemListView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {

    }

    /**
     * Ownership comes only from the model's own isMyMessage check against the given id.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)
}
