/*
 * Open dialog on BaseDialog with a transparent background, a full-width wrap-height window and a
 * single start button. The button passes the dialog to the caller's callback so the caller can
 * close it.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.Button
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseDialog

open class WBVerifiedLadyDialog(
    context: Context,
    private val mOnLetsStart: (WBVerifiedLadyDialog) -> Unit
): BaseDialog(context) {
   override fun getLayout(): Int {
      return R.layout.dialog_wb_verified_lady
   }

   override fun getMainBackground(): Drawable {
      return ColorDrawable(Color.TRANSPARENT)
   }

   override fun setWindowBackground() {
      // setLayout is called after the base setup so this width and height are the last ones set.
      // Failures while doing so are ignored.
      super.setWindowBackground()

      try {
         window?.let { window ->
            window.setLayout(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT
            )
         }
      } catch (e: Exception) {
      }
   }

   override fun initView() {
      findViewById<Button?>(R.id.btnLetsStart)?.let { btnLetsStart ->
         btnLetsStart.setOnClickListener {
            mOnLetsStart(this)
         }
      }
   }
}
