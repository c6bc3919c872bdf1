/*
 * Binds a text message bubble on top of the private-chat holder. The getter overrides give the
 * parent the avatar view, avatar URL, top space, share-action container and control layout. onBind
 * passes the view lambdas for ownership, message text, text colour and bubble background. The
 * background depends on both the sender and the bubble's place in a run of messages.
 */
package com.pririlin.moco360.chat.view.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BackgroundItemMessageType.FIRST
import com.pririlin.moco360.chat.view.BackgroundItemMessageType.LAST
import com.pririlin.moco360.chat.view.BackgroundItemMessageType.MIDDLE
import com.pririlin.moco360.chat.view.ChatAdapter
import com.pririlin.moco360.chat.view.item.TextItemListView
import sdk.chat.core.dao.Message

open class TextViewHolder<V: TextItemListView> constructor(
        view: V,
        adapter: ChatAdapter,
        myId: String
) : PrivateChatViewHolder<V, OnMessageModelListener<Message>, ChatAdapter>(view, adapter, myId) {

    override fun isMyMessage(obj: OnMessageModelListener<Message>, myId: String): Boolean {
        return obj.isMyMessage(myId)
    }

    /**
     * These getters expose parts of the item view to the parent holder.
     */
    override fun getParticipantAvatar(): ImageView =
        mView.getParticipantAvatar()

    /**
     * May be null when the model has no avatar URL.
     */
    override fun getParticipantAvatarUrl(obj: OnMessageModelListener<Message>): String? {
        return obj.userAvatar
    }

    override fun getTopSpace(): View =
        mView.topSpace

    override fun getParticipantShareActionContainer(): View =
        mView.getParticipantShareActionContainer()
    override fun getControlView(): LinearLayout =
        mView.controller

    /**
     * Chooses the drawable from two inputs: whether the message is the current user's, and its
     * place in a group. For example, a participant's message with type LAST gets the participant
     * "last" shape. A type other than FIRST, MIDDLE or LAST falls back to the "normal" shape.
     */
    override fun getBackgroundResource(obj: OnMessageModelListener<Message>, myId: String, backgroundItemType: BackgroundItemMessageType): Int {
        // Ownership is tested again from obj and myId rather than taken from the onBind flag.
        return if (obj.isMyMessage(myId)) {
            when (backgroundItemType) {
                FIRST -> R.drawable.shape_cd_me_first_text_radius_20_bg
                MIDDLE -> R.drawable.shape_cd_me_middle_text_radius_20_bg
                LAST -> R.drawable.shape_cd_me_last_text_radius_20_bg
                else -> R.drawable.shape_cd_me_normal_text_radius_20_bg
            }
        } else {
            when (backgroundItemType) {
                FIRST -> R.drawable.shape_cd_participant_first_text_radius_20_bg
                MIDDLE -> R.drawable.shape_cd_participant_middle_text_radius_20_bg
                LAST -> R.drawable.shape_cd_participant_last_text_radius_20_bg
                else -> R.drawable.shape_cd_participant_normal_text_radius_20_bg
            }
        }
    }

    override fun onBind(obj: OnMessageModelListener<Message>, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnMessageModelListener<Message>>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean, contentGravity: Int){
        // Values are passed as lambdas for the view to evaluate. The text colour follows
        // isMyMessage, and the background uses mMyId and the given group position.
        mView.bind({
            isMyMessage
        }, {
            obj.getMessage(mMyId)
        }, {
            getTextColor(isMyMessage)
        }, {
            getBackgroundResource(obj, mMyId, backgroundItemType)
        })
    }
}
