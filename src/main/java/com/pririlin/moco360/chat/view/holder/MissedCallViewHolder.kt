/*
 * Binds a missed-call chat row, pairing a MissedCallItemListView with a ChatAdapter message model.
 * Ownership is left to the message model.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.MissedCallItemListView
import sdk.chat.core.dao.Message

/**
 * Declared open so that other holders can extend this missed-call row.
 */
open class MissedCallViewHolder(view: MissedCallItemListView, adapter: ChatAdapter, myId: String) : BaseChatAdapter.ViewHolder<MissedCallItemListView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {

    }

    /**
     * Ownership depends only on the model's isMyMessage result for myId.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)
}
