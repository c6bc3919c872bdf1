/*
 * RecyclerView adapter that shows a list of image URLs as fixed-size circular avatars, building
 * each item view in code rather than inflating a layout.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter

import java.util.ArrayList

class GirlImageAdapter(context: Context, urlList: ArrayList<String>) :
    BaseRecyclerViewAdapter<String, GirlImageAdapter.ViewHolder>(urlList) {

    /**
     * Both dimensions come from resources once at construction, so every item is a square of this
     * size.
     */
    private val mImageSize =
        context.resources.getDimensionPixelSize(R.dimen.out_of_coin_avatar_size)
    private val mMargin = context.resources.getDimensionPixelSize(R.dimen.medium_spacing)

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = ImageView(parent.context)
        val params = LinearLayout.LayoutParams(mImageSize, mImageSize)
        // Only the start and end sides get mMargin, so two items side by side sit 2 × mMargin
        // apart.
        params.setMargins(mMargin, 0, mMargin, 0)
        view.layoutParams = params
        return ViewHolder(view)
    }


    class ViewHolder(val view: ImageView) : BaseViewHolder<String>(view) {
        override fun onBind(
            obj: String,
            position: Int,
            listener: OnItemClickListener<String>?
        ) {
            // Each bind loads the URL string into the holder's ImageView as a circle image.
            ImageUtils.loadCircleImage(view, obj)
        }
    }
}
