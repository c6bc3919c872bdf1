/*
 * Binds a link message row by extending TextViewHolder with a LinkItemListView. Ownership is taken
 * from the message model.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.LinkItemListView
import sdk.chat.core.dao.Message

class LinkViewHolder(view: LinkItemListView, adapter: ChatAdapter, myId: String) : TextViewHolder<LinkItemListView>(view, adapter, myId) {

    /**
     * This six-argument form also receives the content gravity along with the usual binding data.
     */
    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean, contentGravity: Int) {

    }

    /**
     * Ownership is read from the model's isMyMessage check against myId.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean = obj.isMyMessage(myId)
}
