/*
 * Shows interests in a recycler list, one InterestItemListView per row, and keeps a set of
 * selected ids that decides which icon each row loads. Tapping a row toggles its id in that set,
 * redraws the row, then passes the tap to the listener. setSelectedId adds ids from outside, and
 * getInterestModelById turns ids back into models from the adapter's data.
 */
package com.pririlin.moco360.interest.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.InterestModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter

class InterestAdapter(mInterestModels: ArrayList<InterestModel>) : BaseRecyclerViewAdapter<InterestModel, InterestAdapter.ViewHolder>(mInterestModels) {
    /**
     * A HashSet, so an id added twice is stored once. It is changed only by row taps and
     * setSelectedId.
     */
    private val mMapSelectedIds = HashSet<Long>()

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val v = InterestItemListView(parent.context)
        v.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        return ViewHolder(v)
    }

    inner class ViewHolder(private val view: InterestItemListView) : BaseRecyclerViewAdapter.BaseViewHolder<InterestModel>(view) {
        override fun onBind(obj: InterestModel, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in InterestModel>?) {
            // A selected row loads selectedIconUrl and any other row loads iconUrl.
            ImageUtils.loadImage(view.ivInterestImage, if(mMapSelectedIds.contains(obj.id)) obj.selectedIconUrl else obj.iconUrl
                    , DiskCacheStrategy.AUTOMATIC, R.drawable.ic_broken_image_gray_24dp)

            view.tvInterestName?.text = obj.name

            // Toggle the selection state of the tapped interest
            view.lnRoot?.setOnClickListener {
                val id = obj.id

                if(mMapSelectedIds.contains(id)) {
                    mMapSelectedIds.remove(id)
                } else {
                    mMapSelectedIds.add(id)
                }

                // Re-binds this row so its image switches to the other icon URL.
                notifyItemChanged(position)
                // The listener runs after the set has already been toggled.
                listener?.onItemClick(it, obj, position)
            }
        }
    }

    /**
     * Adds to the current selection without clearing it, then redraws every row.
     */
    fun setSelectedId(selectedId:ArrayList<Long>) {
        for (i in selectedId) {
            mMapSelectedIds.add(i)
        }

        notifyDataSetChanged()
    }

    /**
     * Results follow the order of selectedId, and ids not in data are skipped. For example, [5,
     * 99] with only 5 present gives one model.
     */
    fun getInterestModelById(selectedId:ArrayList<Long>) : ArrayList<InterestModel> {
        val interestModels = ArrayList<InterestModel>()
        for (i in selectedId) {
            data.find { it.id == i }?.let { interestModels.add(it) }
        }

        return interestModels
    }
}
