/*
 * Binds video chat history entries into full-size rows showing the other user's avatar, name,
 * country, call end time and action buttons. The owner passes the highlighted position through
 * updateCurrentItem, and only that row loses its dimming cover. updateFriendStatus rewrites
 * matching entries and redraws the list. The more-action icon reports to the base adapter's item
 * listener, while call, message, add-friend and avatar taps go to the single
 * OnActionClickListener, when one is set.
 */
package com.pririlin.moco360.main.history.view

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.core.content.ContextCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.history.model.VideoChatHistoryModel

class VideoChatHistoryAdapter(historyModelList: ArrayList<VideoChatHistoryModel>) :
    BaseRecyclerViewAdapter<VideoChatHistoryModel, VideoChatHistoryAdapter.ViewHolder>(historyModelList) {

    /**
     * Starts at 0, so the first row is uncovered before any update. updateCurrentItem only stores
     * the value without notifying, so the caller must trigger a rebind for the cover to move.
     */
    private var mCurrentItem = 0

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = VideoChatHistoryItemListView(parent.context)
        val width = itemView.resources.getDimensionPixelSize(R.dimen.video_chat_history_item_width)
        itemView.layoutParams = AbsListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        return ViewHolder(itemView)
    }

    fun updateCurrentItem(currentItem: Int) {
        mCurrentItem = currentItem
    }

    private var mOnActionClickListener: OnActionClickListener? = null

    /**
     * Every entry whose user id matches is changed, including duplicates of one user, and then all
     * rows are redrawn. Returns early on null or empty data.
     */
    fun updateFriendStatus(userId: Long, friendStatus: Int) {
        if (data.isNullOrEmpty()) return
        data.forEach {
            if (it.user.id == userId) it.user.friendStatus = friendStatus
        }
        notifyDataSetChanged()
    }

    fun setOnActionClickListener(listener: OnActionClickListener) {
        mOnActionClickListener = listener
    }

    inner class ViewHolder(val view: VideoChatHistoryItemListView) :
        BaseViewHolder<VideoChatHistoryModel>(view) {

        override fun onBind(
            obj: VideoChatHistoryModel,
            position: Int,
            listener: OnItemClickListener<VideoChatHistoryModel>?
        ) {
            ImageUtils.loadImage(view.ivAvatar, obj.user.avatarUrl)
            view.huiUserInfo?.apply {
                title?.apply {
                    text = obj.user.getDisplayName(obj.user.isFriend)
                }
                // Colour and badge are set in both branches on every bind, so a reused row never
                // keeps a premium look from its previous user.
                title?.setTextColor(if (obj.user.isPremium) ContextCompat.getColor(view.context, R.color.badge_color) else Color.BLACK)
                title?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (obj.user.isPremium) R.drawable.ic_premium_badge_in_name else 0,
                    0
                )
                title?.ellipsize = if (obj.user.isFriend) TextUtils.TruncateAt.END else null
                subTitle?.apply {
                    text = obj.user.countryName
                    setCompoundDrawablesWithIntrinsicBounds(
                        ImageUtils.loadFlagFromAssets(view.context, obj.user.countryCode ?: ""),
                        null,
                        null,
                        null
                    )
                }
            }
            view.tvDateTime?.apply {
                text = obj.getEndedCallTime()
            }
            // All three status views are hidden first because holders are reused. Status 2, or any
            // value not listed, leaves all three hidden; status 1 shows only the pending text.
            view.ivAddFriend?.visibility = View.GONE
            view.tvPendingRequest?.visibility = View.GONE
            view.ivCallFriend?.visibility = View.GONE
            // 0: offer adding as friend, 1: request pending, 3 and 4: calling is possible
            when (obj.user.friendStatus) {
                0 -> view.ivAddFriend?.visibility = View.VISIBLE
                1 -> view.tvPendingRequest?.visibility = View.VISIBLE
                3, 4 -> view.ivCallFriend?.visibility = View.VISIBLE
            }
            view.ivMoreAction?.setOnClickListener { listener?.onItemClick(it, obj, position) }
            // Example: with mCurrentItem 2, only position 2 hides its cover.
            view.vCover?.visibility = if (position == mCurrentItem) View.GONE else View.VISIBLE
            // The listener field is read at click time, so a listener set after binding still gets
            // clicks; with none set, taps do nothing.
            view.ivCallFriend?.setOnClickListener {
                mOnActionClickListener?.onCallToFriend(obj.user, position)
            }
            view.ivSendMessage?.setOnClickListener {
                mOnActionClickListener?.onMessageToFriend(obj.user, position)
            }
            view.ivAddFriend?.setOnClickListener {
                mOnActionClickListener?.onAddFriend(obj.user, position)
            }
            view.ivAvatar?.setOnClickListener {
                mOnActionClickListener?.onOpenProfile(obj.user, position)
            }
        }
    }

    interface OnActionClickListener {

        fun onCallToFriend(userModel: UserModel, position: Int)

        fun onMessageToFriend(userModel: UserModel, position: Int)

        fun onAddFriend(friend: UserModel, position: Int)

        fun onOpenProfile(userModel: UserModel, position: Int)
    }
}
