/*
 * Binds an image message row, pairing an ImageItemListView with a ChatAdapter message model.
 * Ownership of each message comes from the model itself, which is checked against the current
 * user's id.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.ImageItemListView
import sdk.chat.core.dao.Message

class ImageViewHolder(view: ImageItemListView, adapter: ChatAdapter, myId: String) : BaseChatAdapter.ViewHolder<ImageItemListView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {

    }

    /**
     * Whether the message is the user's own depends only on the model's isMyMessage result for
     * myId.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)
}
