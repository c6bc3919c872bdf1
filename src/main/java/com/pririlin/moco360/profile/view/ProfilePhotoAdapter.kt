/*
 * Shows each photo as an ImageView loaded from its document URL, and passes taps to the adapter's
 * item listener with the photo and its position.
 */
package com.pririlin.moco360.profile.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.PhotoModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import java.util.ArrayList

class ProfilePhotoAdapter(mPhotos: ArrayList<PhotoModel>) :
  BaseRecyclerViewAdapter<PhotoModel, ProfilePhotoAdapter.ViewHolder>(mPhotos) {

  override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
    // The item layout's root must be an ImageView, or this cast throws ClassCastException.
    return ViewHolder(
        inflater.inflate(R.layout.view_photo_item_list, parent, false) as ImageView
    )
  }

  class ViewHolder(val view: ImageView) : BaseViewHolder<PhotoModel>(view) {
    override fun onBind(
      obj: PhotoModel,
      position: Int,
      listener: OnItemClickListener<in PhotoModel>?
    ) {
      ImageUtils.loadImage(view, obj.document.url)
      // Set again on each bind, so a recycled view reports its current photo and position. When no
      // listener is attached, a tap does nothing.
      view.setOnClickListener {
        listener?.onItemClick(view, obj, position)
      }
    }
  }
}
