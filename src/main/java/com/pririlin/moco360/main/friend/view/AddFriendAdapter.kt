/*
 * Feeds users into a RecyclerView as AddFriendItemListView rows, each showing an add-friend or
 * request-sent button according to the user's friendStatus. The add-friend listener is handed to
 * each ViewHolder when the holder is created. Holders pass button taps to that listener and row
 * taps to the base adapter's item listener. updateData swaps in a fresh copy of one user, matched
 * by id, while holding the base adapter's lock.
 */
package com.pririlin.moco360.main.friend.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter

class AddFriendAdapter(mUserModels: ArrayList<UserModel>)
    : BaseRecyclerViewAdapter<UserModel, AddFriendAdapter.ViewHolder>(mUserModels) {

    private var mOnAddFriendClickListener: OnAddFriendClickListener? = null

    /**
     * Each holder keeps the listener that is set when it is created, so
     * setOnAddFriendClickListener must be called before the list first lays out rows; holders
     * created earlier keep null and ignore add-friend taps.
     */
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = AddFriendItemListView(parent.context)

        view.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        return ViewHolder(view, mOnAddFriendClickListener)
    }

    /*****************
     * @param userModel update by using id not pos
     */
    fun updateData(userModel: UserModel) {
        // Scans for the first entry whose id equals the new model's id and replaces it at that
        // index; for example, with ids [4, 9, 12], a model with id 9 replaces index 1.
        synchronized(mLock) {
            var pos = -1

            for (i in data.indices) {
                val model = data[i]
                if (model.id == userModel.id) {
                    pos = i
                    break
                }
            }

            if (pos != -1) {
                data.set(pos, userModel)
            }

            notifyItemChanged(pos)
        }
    }

    fun setOnAddFriendClickListener(listener: OnAddFriendClickListener) {
        this.mOnAddFriendClickListener = listener
    }

    class ViewHolder(val view: AddFriendItemListView,
                     private val addFriendListener: OnAddFriendClickListener? = null
    ) : BaseViewHolder<UserModel>(view) {

        override fun onBind(obj: UserModel, position: Int, listener: OnItemClickListener<UserModel>?) {
            view.title?.text = obj.getDisplayName(false)
            view.subTitle?.text = obj.countryName
            view.subTitle?.setCompoundDrawablesWithIntrinsicBounds(
                    ImageUtils.loadFlagFromAssets(view.context, obj.countryCode ?: ""),
                    null, null, null)

            ImageUtils.loadCircleImage(view.avatar, obj.avatarUrl)

            // A friendStatus of 0 shows only the add button and 1 shows only the request-sent
            // button; any other value hides both.
            view.btnAddFriend?.visibility = if (obj.friendStatus == 0) View.VISIBLE else View.GONE
            view.btnRequestSent?.visibility = if (obj.friendStatus == 1) View.VISIBLE else View.GONE

            view.btnAddFriend?.setOnClickListener {
                if (addFriendListener != null) {
                    addFriendListener.onAddFriendClick(obj, position)
                }
            }

            view.setOnClickListener {
                if (listener != null) {
                    listener.onItemClick(view, obj, position)
                }
            }
        }
    }

    interface OnAddFriendClickListener {
        fun onAddFriendClick(friend: UserModel, position: Int)
    }
}
