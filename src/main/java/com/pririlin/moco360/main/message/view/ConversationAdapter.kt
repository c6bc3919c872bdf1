/*
 * Shows a user's conversations in a list. Each row is a view bound to the conversation's other
 * participant, found by the current user's id, plus the last message and its time. One flag
 * decides both the row view type and whether typed text filters rows by that participant's display
 * name.
 */
package com.pririlin.moco360.main.message.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.message.model.ConversationModel

class ConversationAdapter(
    mUserModels: ArrayList<ConversationModel>,
    private val mCurrentUserId: Long,
    private val mIsFilterEnable: Boolean = false
) :
    BaseRecyclerViewAdapter<ConversationModel, ConversationAdapter.ViewHolder>(
        mUserModels,
        mIsFilterEnable
    ) {


    /**
     * Filter mode uses the search row view; any other mode uses the plain row. Both rows fill the
     * width and wrap their height, and both are held by the same ViewHolder type.
     */
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return if (mIsFilterEnable) {
            ViewHolder(SearchConversationItemListView(parent.context).also {
                it.layoutParams = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
                )
            })
        } else {
            ViewHolder(ConversationItemListView(parent.context).also {
                it.layoutParams = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
                )
            })
        }
    }

    override fun isItemDataSatisfiedForFiltering(
        constraint: CharSequence?,
        itemData: ConversationModel
    ): Boolean {
        // With filtering off, every item matches. Otherwise both the display name and the
        // constraint are normalized and then lowercased, so "AN" and "an" select the same names.
        return if (!mIsFilterEnable) true else normalize(itemData
            .getFriend(mCurrentUserId)
            ?.getDisplayName()).toLowerCase()
            .contains(
                normalize(constraint).toLowerCase()
            )

    }

    inner class ViewHolder(
        val view: ConversationItemListView
    ) : BaseViewHolder<ConversationModel>(view) {


        override fun onBind(
            obj: ConversationModel,
            position: Int,
            listener: OnItemClickListener<ConversationModel>?
        ) {
            // The other participant is looked up relative to the current user's id. If there is
            // none, every field below is set to an empty string, so a reused row never keeps text
            // from the item it showed before.
            val user = obj.getFriend(mCurrentUserId)
            view.title?.text = user?.getDisplayName() ?: ""
            view.subTitle?.text = user?.countryName ?: ""
            // The flag image goes in the start (left) slot of the country text. An empty country
            // code is passed when none is known.
            view.subTitle?.setCompoundDrawablesWithIntrinsicBounds(
                ImageUtils.loadFlagFromAssets(
                    view.context,
                    user?.countryCode ?: ""
                ), null, null, null
            )
            view.tvMessage?.text = obj.getLastMessageString()
            view.tvTime?.text = obj.getLastMessageTime()
            ImageUtils.loadCircleImage(view.avatar, user?.avatarUrl ?: "")
            // The listener reports the position captured when this row was bound.
            view.setOnClickListener {
                listener?.onItemClick(view, obj, position)
            }
        }

    }
}
