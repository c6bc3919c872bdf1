/*
 * Binds a plain suggestion item. Only the sender name and the message text reach the view, and the
 * text is resolved with the current user's id. The gift holder calls this onBind before adding its
 * own controls.
 */
package com.pririlin.moco360.chat.view.holder

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.SuggestionTextItemListView
import sdk.chat.core.dao.Message

open class SuggestionTextViewHolder<V: SuggestionTextItemListView> constructor(
    view: V,
    adapter: ChatAdapter,
    myId: String
) : BaseChatAdapter.ViewHolder<V, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId){
    /**
     * Ownership comes from the message model compared with the given id, not from the flag passed
     * to onBind.
     */
    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    /**
     * The listener, background type and ownership flag are not used here.
     */
    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean){
        mView.bind({
            obj.userName
        }, {
            obj.getMessage(mMyId)
        })
    }
}
