/*
 * Placeholder view that reads a message and an image from its XML attributes and shows them in its
 * text and image views. It also keeps the discover button, text and image as nullable fields for
 * callers.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class MainPlaceHolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
   var ivImage: ImageView? = null
   var btnDiscover: Button? = null
   var tvMessage: TextView? = null

   override fun getRoot(): ViewGroup {
      return this
   }

   override fun getLayout(): Int {
      return R.layout.view_main_place_holder
   }

   override fun onCreateView(v: View, attrs: AttributeSet?) {
      val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MainPlaceHolderView, 0, 0)
      var drawableResId = R.drawable.ic_welcome
      var message: String? = null
      try {
         // Index 1 supplies the message and index 0 the image. A missing message leaves null text,
         // and a missing image keeps the welcome drawable as the default.
         message = styledAttributes.getString(1)
         drawableResId = styledAttributes.getResourceId(0, R.drawable.ic_welcome)
      } finally {
         // Recycling in finally releases the typed array even when one of the reads throws.
         styledAttributes.recycle()
      }

      btnDiscover = v.findViewById(R.id.btnDiscover)

      tvMessage = v.findViewById(R.id.tvMessage)
      tvMessage?.text = message

      ivImage = v.findViewById(R.id.ivImage)
      // Safe calls skip setting text or image when the layout lacks that id.
      ivImage?.setImageDrawable(AppCompatResources.getDrawable(context, drawableResId))
   }
}
