/*
 * Binds a chat suggestion that can carry a gift. The parent fills in the user name and message
 * text first. For messages from someone else, the send-gift control is then shown, wired to the
 * adapter's onSendGift with this item and position, and given the gift image and quantity. For the
 * current user's own messages the control is hidden and its click handler set to null.
 */
package com.pririlin.moco360.chat.view.holder

import android.view.View
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.SuggestionRequestGiftItemListView
import sdk.chat.core.dao.Message

class SuggestionRequestGiftViewHolder constructor(
    view: SuggestionRequestGiftItemListView,
    adapter: ChatAdapter,
    myId: String
) : SuggestionTextViewHolder<SuggestionRequestGiftItemListView>(view, adapter, myId) {

    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean){
        // Runs first, so name and text are bound before the gift controls change.
        super.onBind(obj, position, listener, backgroundItemType, isMyMessage)
        /**
         * Gift VISIBILITY
         */
        if (isMyMessage) {
            mView.sendGiftVisibility { View.GONE }
            // Holders are reused, so clearing the handler stops a view from keeping the gift click
            // of an item it showed earlier.
            mView.sendGiftClick(null)
        } else {
            mView.sendGiftVisibility { View.VISIBLE }
            mView.sendGiftClick {
                mAdapter.onSendGift(obj, position)
            }

            /**
             * Gift UPDATE
             */
            mView.sendGiftUpdate({
                // A null image becomes an empty string, so the view always gets a non-null value.
                if (obj.giftImage != null){
                    obj.giftImage!!
                }else{
                    ""
                }

            }, {
               obj.giftQuantity


            })
        }
    }
}
