/*
 * Shows one-time products in a two-column grid: each bound item gets the coin count text, the
 * billing price, and the product image. Only a tap on the price is sent to the item click
 * listener. Each item's span size comes from the model, so one product can fill a whole row.
 */
package com.pririlin.moco360.store.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.recyclerview.widget.GridLayoutManager

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.FlexibleGridAdapter
import com.pririlin.moco360.store.model.OneTimeProductModel

class OneTimeProductAdapter(
    grid: GridLayoutManager,
    mInAppProductModels: ArrayList<OneTimeProductModel>
) : FlexibleGridAdapter<OneTimeProductModel, OneTimeProductAdapter.ViewHolder>(grid, mInAppProductModels) {

    inner class ViewHolder(val view: OneTimeProductItemListView) : BaseRecyclerViewAdapter.BaseViewHolder<OneTimeProductModel>(view) {

        /**
         * The price comes from skuDetails, so it only appears once billing details are attached.
         * The listener may be null. It gets the item view, the model and the adapter position
         * given to this bind.
         */
        override fun onBind(obj: OneTimeProductModel, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<OneTimeProductModel>?) {
            view.tvProductName?.text = view.context.resources.getString(R.string.lb_number_of_coins, obj.amount.toString())
            view.tvDisplayPrice?.text = obj.skuDetails?.price

            ImageUtils.loadImage(view.ivProductImage, obj.imageUrl)
            view.tvDisplayPrice?.setOnClickListener {
                listener?.onItemClick(view, obj, position)
            }
        }

    }

    /**
     * The fragment sets 2 on a trailing odd item so it fills a whole
     * row of its two-column grid.
     */
    override fun onGetSpanSize(item: OneTimeProductModel, position: Int): Int {
        return item.spanSize
    }

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // The item view is built in code, so the inflater goes unused. Width is set to fill the
        // column and height to wrap the content.
        val view = OneTimeProductItemListView(parent.context)
        val layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams

        return ViewHolder(view)
    }
}
