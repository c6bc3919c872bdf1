/*
 * Binds a one-to-one gift notification row through TextViewHolder. It gives the view lambdas for
 * ownership, message text and gift image, so the row can lay itself out based on the sender.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.PrivateGiftNotificationView
import sdk.chat.core.dao.Message

class PrivateGiftNotificationViewHolder(view: PrivateGiftNotificationView, adapter: ChatAdapter, myId: String) : TextViewHolder<PrivateGiftNotificationView>(view, adapter, myId) {

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean, contentGravity: Int) {
        // Unlike the group gift row, this also passes an ownership lambda that returns
        // isMyMessage. A null giftImage still becomes an empty string.
        mView.bind({ isMyMessage }, { obj.getMessage(mMyId) }, { obj.giftImage ?: "" })
    }

}
