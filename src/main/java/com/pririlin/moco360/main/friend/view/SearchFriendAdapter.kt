/*
 * Binds friend models into rows of SearchFriendItemListView and decides which models pass a text
 * filter. The base adapter calls getViewHolder to build each row, isItemDataSatisfiedForFiltering
 * for each model while filtering, and the holder's onBind to fill a row with that model.
 */
package com.pririlin.moco360.main.friend.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.friend.model.BaseFriendModel

import java.util.Locale

class SearchFriendAdapter(mUserModels: ArrayList<BaseFriendModel>) : BaseRecyclerViewAdapter<BaseFriendModel, SearchFriendAdapter.ViewHolder>(mUserModels, true) {
    
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = SearchFriendItemListView(parent.context)
        view.layoutParams =
            AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view)
    }
    
    /**
     * A model passes when the normalized constraint occurs anywhere in its normalized name or
     * country name; both sides are lowercased with the same default locale, so the match ignores
     * case.
     */
    override fun isItemDataSatisfiedForFiltering(constraint: CharSequence?, itemData: BaseFriendModel): Boolean {
        val filterPattern = normalize(constraint).lowercase(Locale.getDefault())
        return normalize(itemData.name).lowercase(Locale.getDefault()).contains(filterPattern)
                || normalize(itemData.countryName).lowercase(Locale.getDefault()).contains(filterPattern)
    }
    
    class ViewHolder(val view: SearchFriendItemListView) :
        BaseViewHolder<BaseFriendModel>(view) {
        override fun onBind(
            obj: BaseFriendModel, position: Int,
            listener: OnItemClickListener<BaseFriendModel>?
        ) {
            view.title?.text = obj.name
            view.subTitle?.text = obj.countryName
            // The flag is drawn to the left of the country text; a null country code is passed as
            // an empty string, and so is a null avatar URL below.
            view.subTitle?.setCompoundDrawablesWithIntrinsicBounds(
                ImageUtils.loadFlagFromAssets(view.context, obj.countryCode ?: ""),
                null,
                null,
                null
            )
            ImageUtils.loadCircleImage(view.avatar, obj.avatarUrl ?: "")
            // The listener is set again on every bind, so a click reports the model and position
            // of the latest binding, not of an earlier recycled one.
            view.setOnClickListener { listener?.onItemClick(view, obj, position) }
            view.ivStar?.visibility = if (obj.isFavouriteFriend) View.VISIBLE else View.GONE
        }
    }
}
