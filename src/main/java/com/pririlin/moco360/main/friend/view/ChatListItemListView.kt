/*
 * Binds one chat-list row. onCreateView looks up the child views once from the inflated layout.
 * bind is then called for each adapter position, fills those views from the model and installs one
 * click listener on both the row and the avatar.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.friend.model.OnChatItemListModelListener

/**
 * One conversation of the chat list: the participant's avatar and online dot, name, last-online
 * text, the last message (bold while unread, with the gift image for a gift) and its time. A tap
 * on the row or on the avatar is reported with the tapped view.
 */
class ChatListItemListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    var ivAvatar: ImageView? = null
    private var vOnline: View? = null
    private var tvName: TextView? = null
    private var tvLastOnline: TextView? = null
    private var ivGift: ImageView? = null
    private var tvLastMessage: TextView? = null
    private var tvTime: TextView? = null

    override fun getRoot(): ViewGroup = this

    override fun getLayout(): Int = R.layout.view_chat_list_item_list

    /**
     * Each lookup may yield null if the layout lacks the id, and bind's null-safe calls then skip
     * that view.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivAvatar = v.findViewById(R.id.ivAvatar)
        vOnline = v.findViewById(R.id.vOnline)
        tvName = v.findViewById(R.id.tvName)
        tvLastOnline = v.findViewById(R.id.tvLastOnline)
        ivGift = v.findViewById(R.id.ivGift)
        tvLastMessage = v.findViewById(R.id.tvLastMessage)
        tvTime = v.findViewById(R.id.tvTime)
    }

    fun bind(
        obj: OnChatItemListModelListener,
        position: Int,
        listener: BaseRecyclerViewAdapter.OnItemClickListener<in OnChatItemListModelListener>?
    ) {
        ImageUtils.loadCircleImage(ivAvatar, obj.avatarImageUrl)
        vOnline?.visibility = if (obj.isOnline) View.VISIBLE else View.GONE
        tvName?.text = obj.participantName
        tvLastOnline?.text = obj.lastOnline
        tvLastMessage?.text = obj.lastMessage
        // The typeface is set both ways because a reused row would otherwise keep bold text from
        // an earlier unread item.
        tvLastMessage?.setTypeface(null, if (obj.isRead) Typeface.NORMAL else Typeface.BOLD)
        tvTime?.text = obj.receivedMessageTime
        // Requires both the gift flag and a non-empty image; visibility is reset on every bind so
        // a reused row drops an old gift image.
        val hasGiftImage = obj.isGift && obj.giftImage.isNotEmpty()
        ivGift?.visibility = if (hasGiftImage) View.VISIBLE else View.GONE
        if (hasGiftImage) ImageUtils.loadGiftImage(ivGift, obj.giftImage, false)

        // The same listener goes on the row and the avatar; the tapped view is passed on so the
        // receiver can tell them apart.
        val onClick = OnClickListener { listener?.onItemClick(it, obj, position) }
        setOnClickListener(onClick)
        ivAvatar?.setOnClickListener(onClick)
    }
}
