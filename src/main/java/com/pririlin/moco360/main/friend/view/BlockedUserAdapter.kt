/*
 * Shows a list of blocked users, each row built as a BlockedUserItemListView and filled from a
 * BlockedUserModel's display name, country name, flag and avatar. The adapter keeps one unblock
 * listener and hands it to each ViewHolder as the holder is created. Every bind then wires the
 * row's unblock button to that listener and the whole row to the base adapter's item click
 * listener.
 */
package com.pririlin.moco360.main.friend.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter

class BlockedUserAdapter(blockedUsers: ArrayList<BlockedUserModel>) : BaseRecyclerViewAdapter<BlockedUserModel, BlockedUserAdapter.ViewHolder>(blockedUsers) {
    /**
     * Read only in getViewHolder, so holders made before setOnUnblockUserClickListener is called
     * keep a null listener and their unblock taps do nothing.
     */
    private var mUnblockClickListener: OnUnblockUserClickListener? = null

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = BlockedUserItemListView(parent.context)
        view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view, mUnblockClickListener)
    }

    fun setOnUnblockUserClickListener(listener: OnUnblockUserClickListener) {
        this.mUnblockClickListener = listener
    }

    class ViewHolder(private val view: BlockedUserItemListView, unblockListener: OnUnblockUserClickListener?) : BaseViewHolder<BlockedUserModel>(view) {
        private val unblockListener: OnUnblockUserClickListener?

        init {
            this.unblockListener = unblockListener
        }

        override fun onBind(obj: BlockedUserModel, position: Int, listener: OnItemClickListener<BlockedUserModel>?) {
            // The unblock button is null until the view's onCreateView looks it up, so it is wired
            // and shown only when found.
            view.btnUnblock?.let { btnUnblock ->
                btnUnblock.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Passes the model and the position captured at this bind.
                        unblockListener?.onUnblockClick(obj, position)
                    }
                })
                btnUnblock.visibility = View.VISIBLE
            }
            view.title?.text = obj.blockedUser.getDisplayName(false)
            view.subTitle?.text = obj.blockedUser.countryName
            // A missing country code becomes an empty string, so the flag loader always gets a
            // non-null code.
            view.subTitle?.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.loadFlagFromAssets(view.getContext(), obj.blockedUser.countryCode.orEmpty()), null, null, null)
            ImageUtils.loadCircleImage(view.avatar, obj.blockedUser.avatarUrl)
            // Replaced on every bind, so a recycled row always reports the model it currently
            // shows.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onItemClick(v, obj, position)
                }
            })
        }
    }

    interface OnUnblockUserClickListener {
        fun onUnblockClick(blockedUserModel: BlockedUserModel, position: Int)
    }
}
