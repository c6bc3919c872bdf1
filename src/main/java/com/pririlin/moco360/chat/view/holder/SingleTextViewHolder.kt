/*
 * Base holder for single text chat rows that hands the item view the sender's user name and the
 * message text, both as lambdas. Subclasses extend onBind to add their own controls.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.SingleTextItemListView

import sdk.chat.core.dao.Message

public open class SingleTextViewHolder<V : SingleTextItemListView>(
    view: V,
    adapter: ChatAdapter, myId: String
) : BaseChatAdapter.ViewHolder<V, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    override fun onBind(
        obj: OnMessageModelListener<Message>,
        position: Int,
        listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?,
        backgroundItemType: BackgroundItemMessageType,
        isMyMessage: Boolean
    ) {
        // Position, listener, background type and the isMyMessage flag are not used here, and the
        // text comes from getMessage with the holder's stored id.
        mView.bind(
            { obj.userName },
            { obj.getMessage(mMyId) }
        )
    }
}
