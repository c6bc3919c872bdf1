/*
 * Shows bag items as a grid in which every item takes one span. It marks at most one item as
 * chosen and runs a countdown on each row that ends at the item's validTo. The item list goes to
 * FlexibleGridAdapter, getViewHolder builds a ProductInBagItemListView for each row, and onBind
 * fills it from the item's gift, choose flag and end time. selectItemById changes the choose flags
 * under mLock and redraws the rows, and a countdown that runs out calls the registered
 * OnItemInteractListener.
 */
package com.pririlin.moco360.bag.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.pririlin.moco360.R
import com.pririlin.moco360.bag.model.ProductInBagModel
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.FlexibleGridAdapter

class ProductInBagAdapter(grid: GridLayoutManager, mProductInBagModel: ArrayList<ProductInBagModel>) :
    FlexibleGridAdapter<ProductInBagModel, ProductInBagAdapter.ViewHolder>(grid, mProductInBagModel) {
    private var mOnItemInteractListener: OnItemInteractListener? = null

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // The holder keeps parent so that binding can use its context for the font, the strings
        // and the drawables.
        return ViewHolder(ProductInBagItemListView(parent.context), parent)
    }

    fun setOnItemInteractListener(listener: OnItemInteractListener) {
        mOnItemInteractListener = listener
    }

    fun selectItemById(id: Long) {
        synchronized(mLock) {
            // With unique ids this leaves one item chosen. An id that isn't in the list clears
            // every choice, and a repeated id marks all matching items.
            data.forEach { item -> item.choose = item.id == id }
            // Every row is redrawn because the adapter doesn't track which rows changed.
            notifyDataSetChanged()
        }
    }

    override fun onGetSpanSize(item: ProductInBagModel, position: Int): Int {
        // Each item fills one span, whatever the grid's span count is.
        return 1
    }

    inner class ViewHolder(var view: ProductInBagItemListView, private var parent: ViewGroup) :
        BaseRecyclerViewAdapter.BaseViewHolder<ProductInBagModel>(view) {

        override fun onBind(
            obj: ProductInBagModel,
            position: Int,
            listener: BaseRecyclerViewAdapter.OnItemClickListener<in ProductInBagModel>?
        ) {
            view.tvProductName.text = obj.gift.name
            ImageUtils.loadImage(view.ivProductImage, obj.gift.giftThumbUrl)

            // The font, the 12f size and the black text are set again on every bind, so a reused
            // holder gets the same style.
            view.cdvDuration.setFont { ResourcesCompat.getFont(parent.context, R.font.ff_mark_pro_font) }
            view.cdvDuration.setTextSize { 12f }
            view.cdvDuration.setTextColor { Color.parseColor("#000000") }
            // end time, tick interval, label formatter, expiry callback
            view.cdvDuration.countDown(
                { obj.validTo },
                { 60000L },
                { day, hour, minute, _ -> parent.context.getString(R.string.lb_bag_item_countdown_time, day, hour, minute) },
                { mOnItemInteractListener?.onItemListExpired() }
            )

            // The background and tvChoose both follow obj.choose, so they change together.
            view.clRoot.background =
                if (obj.choose) {
                    AppCompatResources.getDrawable(
                        parent.context,
                        R.drawable.shape_gray_entrance_effect_item_list_radius_8_bg_selected
                    )
                } else {
                    AppCompatResources.getDrawable(
                        parent.context,
                        R.drawable.shape_gray_entrance_effect_item_list_radius_8_bg
                    )
                }

            view.clRoot.setOnClickListener {
                // A click on the chosen item is ignored, so the listener only hears about a switch
                // to another item.
                if (obj.choose) return@setOnClickListener
                listener?.onItemClick(view, obj, position)
            }

            // INVISIBLE keeps the label's space, so the row layout stays the same when the choice
            // changes.
            view.tvChoose.visibility = if (obj.choose) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * onItemListExpired passes no item, so the receiver can't tell which row's countdown ended.
     */
    interface OnItemInteractListener {
        fun onItemListExpired()
    }
}
