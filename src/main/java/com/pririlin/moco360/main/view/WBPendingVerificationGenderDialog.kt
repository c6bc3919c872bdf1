/*
 * Cancelable dialog that offers two choices: joining, or saying the user is not female. Each tap
 * is forwarded to the matching callback together with the dialog, so the caller decides whether to
 * dismiss it. It also supplies a layout, a transparent background and its own window size to
 * BaseDialog.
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
import com.pririlin.moco360.base.view.HtmlTextView

class WBPendingVerificationGenderDialog(
    context: Context,
    private val mOnJoin: (WBPendingVerificationGenderDialog) -> Unit,
    private val mOnNotFemale: ((WBPendingVerificationGenderDialog) -> Unit)
): BaseDialog(context) {
   override fun getLayout(): Int {
      return R.layout.dialog_wb_pending_verification_gender
   }

   override fun getMainBackground(): Drawable {
      return ColorDrawable(Color.TRANSPARENT)
   }

   override fun setWindowBackground() {
      // The base window setup runs first. The window is then made full width and wrap-content
      // height, and any exception here is ignored.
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
      setCancelable(true)

      // Safe calls skip a missing view, which leaves that choice without a click handler.
      findViewById<Button?>(R.id.btnIWantToJoin)?.let { btnIWantToJoin ->
         btnIWantToJoin.setOnClickListener {
            mOnJoin(this)
         }
      }

      findViewById<HtmlTextView?>(R.id.tvINotFemale)?.let { tvINotFemale ->
         tvINotFemale.setOnClickListener {
            mOnNotFemale(this)
         }
      }
   }
}
