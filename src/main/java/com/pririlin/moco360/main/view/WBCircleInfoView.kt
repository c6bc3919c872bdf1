/*
 * Compound view that, in onCreateView, shows a caption and an icon taken from its XML attributes.
 * The icon defaults to the phone-call drawable.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class WBCircleInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
   : BaseView(context, attrs) {
   /**
    * Both are assigned in onCreateView, and reading them before that throws an
    * uninitialized-property exception.
    */
   lateinit var tvText: TextView
   lateinit var ivImage: ImageView

   override fun getLayout(): Int {
      return R.layout.view_wb_circle_info
   }

   override fun getRoot(): ViewGroup {
      return this
   }

   override fun onCreateView(v: View, attrs: AttributeSet?) {
      val styledAttributes = context.obtainStyledAttributes(
            attrs, R.styleable.WBCircleInfoView,
            0, 0)
      val text: String?
      var drawableResId = R.drawable.ic_wb_circle_info_phone_call
      try {
         // Index 1 supplies the caption and index 0 the icon. A missing caption gives null text,
         // and a missing icon keeps the phone-call default.
         text = styledAttributes.getString(1)
         drawableResId = styledAttributes.getResourceId(0, R.drawable.ic_wb_circle_info_phone_call)
      } finally {
         // Recycle sits in finally so the typed array is released even if a read throws.
         styledAttributes.recycle()
      }

      tvText = v.findViewById(R.id.tvText)
      tvText.text = text

      ivImage = v.findViewById(R.id.ivImage)
      ivImage.setImageDrawable(AppCompatResources.getDrawable(context, drawableResId))
   }
}
