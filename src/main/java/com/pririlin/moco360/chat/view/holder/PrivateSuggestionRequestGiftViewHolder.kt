/*
 * Binds a private suggestion chat row that can carry a gift request. The shared text binding runs
 * first, then the bubble text, colour and background are handed to the item view as lambdas. A
 * send-gift control is shown only on rows from other users. Own messages get a bubble shaped by
 * their place in a run of messages, while other users' messages always get the single suggestion
 * background.
 */
package com.pririlin.moco360.chat.view.holder

import android.view.View

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.PrivateSuggestionRequestGiftItemListView

import sdk.chat.core.dao.Message

class PrivateSuggestionRequestGiftViewHolder(
    view: PrivateSuggestionRequestGiftItemListView,
    adapter: ChatAdapter, myId: String
) : TextViewHolder<PrivateSuggestionRequestGiftItemListView>(view, adapter, myId) {
    /**
     * Only own messages vary by BackgroundItemMessageType, so a MIDDLE message from someone else
     * still gets the suggestion background.
     */
    override fun getBackgroundResource(
        obj: OnMessageModelListener<Message>,
        myId: String,
        backgroundItemType: BackgroundItemMessageType
    ): Int {
        return if (obj.isMyMessage(myId)) {
            when (backgroundItemType) {
                BackgroundItemMessageType.FIRST -> R.drawable.shape_cd_me_first_text_radius_20_bg
                BackgroundItemMessageType.MIDDLE -> R.drawable.shape_cd_me_middle_text_radius_20_bg
                BackgroundItemMessageType.LAST -> R.drawable.shape_cd_me_last_text_radius_20_bg
                else -> R.drawable.shape_cd_me_normal_text_radius_20_bg
            }
        } else R.drawable.shape_private_suggestion_text_item_list_bg
    }

    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    public override fun onBind(
        obj: OnMessageModelListener<Message>,
        position: Int,
        listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?,
        backgroundItemType: BackgroundItemMessageType,
        isMyMessage: Boolean, contentGravity: Int
    ) {
        super.onBind(obj, position, listener, backgroundItemType, isMyMessage, contentGravity)
        mView.bind(
            { isMyMessage },
            { obj.getMessage(mMyId) },
            { getTextColor(isMyMessage) },
            { getBackgroundResource(obj, mMyId, backgroundItemType) }
        )
        if (isMyMessage) {
            // Own rows hide the control and drop its click handler, so a reused holder does not
            // keep the send action from a row it showed before.
            mView.sendGiftVisibility { View.GONE }
            mView.sendGiftClick(null)
        } else {
            mView.sendGiftVisibility { View.VISIBLE }
            mView.sendGiftClick { mAdapter.onSendGift(obj, position) }
            mView.sendGiftUpdate(
                {
                    val image = obj.giftImage
                    // A missing gift image is passed on as an empty string.
                    image ?: ""
                },
                { obj.giftQuantity }
            )
        }
    }
}
