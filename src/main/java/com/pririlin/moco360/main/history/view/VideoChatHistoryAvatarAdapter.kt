/*
 * Binds the same history entries as small avatar thumbnails with a fixed width and wrap-content
 * height. The position stored by updateCurrentItem gets a white border and no cover, and every
 * other position gets a translucent dark border with the cover shown. Storing the position does
 * not redraw anything, so the caller must rebind for the highlight to move.
 */
package com.pririlin.moco360.main.history.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.history.model.VideoChatHistoryModel

class VideoChatHistoryAvatarAdapter(historyModelList: ArrayList<VideoChatHistoryModel>) :
    BaseRecyclerViewAdapter<VideoChatHistoryModel, VideoChatHistoryAvatarAdapter.ViewHolder>(historyModelList) {

    private var mCurrentItem = 0

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = VideoChatAvatarItemListView(parent.context)
        val width = itemView.resources.getDimensionPixelSize(R.dimen.video_chat_history_avatar_width)
        itemView.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(itemView)
    }

    fun updateCurrentItem(currentItem: Int) {
        mCurrentItem = currentItem
    }

    inner class ViewHolder(private val view: VideoChatAvatarItemListView) :
        BaseViewHolder<VideoChatHistoryModel>(view) {

        override fun onBind(
            obj: VideoChatHistoryModel,
            position: Int,
            listener: OnItemClickListener<VideoChatHistoryModel>?
        ) {
            ImageUtils.loadImage(view.ivAvatar, obj.user.avatarUrl)
            // Example: with mCurrentItem 0, position 0 gets the white border and position 1 the
            // dark one.
            view.ivAvatar?.setBorderColor(if (position == mCurrentItem) Color.WHITE else Color.parseColor("#7B000000"))
            view.vCover?.visibility = if (position == mCurrentItem) View.GONE else View.VISIBLE
        }
    }
}
