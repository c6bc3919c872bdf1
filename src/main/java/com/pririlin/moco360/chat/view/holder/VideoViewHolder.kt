/*
 * Holds a video message row. Its only logic decides ownership by asking the message model about
 * the given user id.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.VideoItemListView
import sdk.chat.core.dao.Message

/**
 * Built on the base chat ViewHolder, which receives the view, the adapter and the current user id.
 */
class VideoViewHolder constructor(
    view: VideoItemListView,
    adapter: ChatAdapter,
    myId: String
) : BaseChatAdapter.ViewHolder<VideoItemListView, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    /**
     * Follows the same rule as the text holders: the model compares itself with myId.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean){
    }
}
