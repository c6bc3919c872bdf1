/*
 * Binds gift models into grid cards that show image, name, coin price, duration in days and a
 * level-lock notice. Selection is single: tapping an unlocked, unselected card marks it, clears
 * all others and redraws the list, and getSelectedItem reads the first selected model back.
 * Preview taps go to an outside listener, while showProgress swaps a card's preview icon for a
 * spinner. Both mutators change the shared data under mLock before notifying.
 */
package com.pririlin.moco360.store.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.FlexibleGridAdapter
import com.pririlin.moco360.main.discover.model.GiftModel

class EntranceEffectProductAdapter(
    grid: GridLayoutManager, mGiftModelArrayList: ArrayList<GiftModel>
) : FlexibleGridAdapter<GiftModel, EntranceEffectProductAdapter.ViewHolder>(
    grid, mGiftModelArrayList
) {

    private var mOnShowPreviewClickListener: OnShowPreviewClickListener? = null
    var showAnimId : Long ?= null
    fun getSelectedItem() :GiftModel? {
        return data.firstOrNull { giftModel: GiftModel ->  giftModel.isSelected}
    }

    /**
     * Every item takes one span, so the grid's span count alone sets the number of columns.
     */
    override fun onGetSpanSize(item: GiftModel, position: Int): Int {
        return 1
    }

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(EntranceEffectProductItemListView(parent.context), parent)
    }

    inner class ViewHolder(private val view: EntranceEffectProductItemListView, private val parent : ViewGroup) :
        BaseRecyclerViewAdapter.BaseViewHolder<GiftModel>(view) {
        override fun onBind(
            obj: GiftModel, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in GiftModel>?
        ) {
            //Show the required level when the user's level is too low
            if(!obj.isEnoughLevel){
                view.tvUnlockAtLevel.text =  parent.context.resources.getString(R.string.lb_unlock_at_level,obj.minLevel)
                view.tvUnlockAtLevel.visibility = View.VISIBLE
                view.clRoot.background = AppCompatResources.getDrawable(
                    parent.context,
                    R.drawable.shape_entrance_effect_product_item_unlock_at_level_radius_8_bg
                )
            }else{
                // INVISIBLE rather than GONE keeps the label's space, so locked and unlocked cards
                // keep the same layout.
                view.tvUnlockAtLevel.visibility = View.INVISIBLE
            }

            // The selection background is applied only to unlocked cards, so a locked card keeps
            // its lock background even if it is marked selected.
            if(obj.isEnoughLevel){
                //Check selected or not
                view.clRoot.background = if (obj.isSelected) {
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
            }


            ImageUtils.loadImage(
                view.ivProductImage, obj.giftThumbUrl
            )
            view.tvProductName.text = obj.name
            view.tvDisplayPrice.text = obj.priceInCoin.toString()
            view.tvDuration.text =
                parent.context.resources.getString(R.string.lb_number_of_days,obj.extension.durationInDays)
            // Listeners are reassigned on every bind because holders are recycled and must capture
            // the model now bound.
            view.clRoot.setOnClickListener{
                // Tapping a locked or already selected card does nothing.
                if(!obj.isSelected && obj.isEnoughLevel){
                    selectItemById(obj.id)
                }
            }
            view.ivPreview.setOnClickListener {
                mOnShowPreviewClickListener?.onShowPreview(obj)
            }
            // isLoading is set through showProgress, and this branch shows either the preview icon
            // or its spinner, never both.
            if (obj.isLoading) {
                view.ivPreview.visibility = View.GONE
                view.pbPreview.visibility = View.VISIBLE
            } else {
                view.ivPreview.visibility = View.VISIBLE
                view.pbPreview.visibility = View.GONE
            }
        }
    }

    interface OnShowPreviewClickListener {
        fun onShowPreview(gift : GiftModel)
    }

    fun setOnShowPreviewClickListener(listener: OnShowPreviewClickListener) {
        mOnShowPreviewClickListener = listener
    }

    /**
     * With ids 1, 2 and 3, selecting 2 leaves only model 2 selected; an id matching no model
     * clears every selection.
     */
    fun selectItemById(id: Long) {
        synchronized(mLock) {
            for (model in data) {
                model.isSelected = model.id == id
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The id arrives as a String and is matched against each Long id's string form; if nothing
     * matches, no model changes but the list is still redrawn.
     */
    fun showProgress(id : String, isLoading : Boolean){
        synchronized(mLock){
            data.firstOrNull { it.id.toString() == id }?.isLoading = isLoading
            notifyDataSetChanged()
        }
    }
}
