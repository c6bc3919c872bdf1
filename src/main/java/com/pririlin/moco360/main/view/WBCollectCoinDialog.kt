/*
 * Full-screen, non-cancelable dialog that shows a title, an HTML message and a coin count, and
 * lets the user collect the coins. onCreate sets the layout, makes the window transparent and
 * full-size, then wires the views. A tap on the collect button disables it and passes the coin
 * count, the dialog and the collect-coin image to the caller's callback. It then starts the coin
 * translation animation.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AnimationUtils
import com.pririlin.moco360.base.view.HtmlTextView

class WBCollectCoinDialog(
    context: Context,
    private val mTitle: String,
    private val mMessage: String,
    private val mNumberOfCoin: Int,
    private val mOnCollectClick: (Int, WBCollectCoinDialog, View) -> Unit
): AppCompatDialog(context) {
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // The no-title feature is requested before setContentView because window features must be
      // requested before content is added.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE)
      setContentView(R.layout.dialog_wb_collect_coin)
      setWindowBackground()
      // With cancel disabled, back and outside taps do not close the dialog, so closing is left to
      // the callback.
      setCancelable(false)
      initView()
   }


   private fun initView() {
      findViewById<TextView>(R.id.tvTitle)?.text = mTitle
      findViewById<HtmlTextView>(R.id.tvMessage)?.text = mMessage

      findViewById<LinearLayout>(R.id.btnCollectCoin)?.let { btnCollectCoin ->
         btnCollectCoin.isClickable = true
         findViewById<TextView>(R.id.tvNumberOfCoin)?.let { tv ->
            tv.text = btnCollectCoin.context.resources.getString(R.string.lb_number_of_coins, mNumberOfCoin.toString())
         }

         btnCollectCoin.setOnClickListener {
            // Clearing clickability first means further taps are not handled as clicks, so the
            // callback and animation run once per dialog.
            btnCollectCoin.isClickable = false
            val ivCollectCoin = findViewById<ImageView>(R.id.ivCollectCoin)!!
            // The callback runs before the animation views are looked up. Each !! lookup throws if
            // the layout lacks that id.
            mOnCollectClick(mNumberOfCoin, this, ivCollectCoin)

            val ivCoin0 = findViewById<ImageView>(R.id.ivCoin0)!!
            val ivCoin1 = findViewById<ImageView>(R.id.ivCoin1)!!
            val ivCollectCoinAnim = findViewById<ImageView>(R.id.ivCollectCoin)!!
            val ivTargetCoin = findViewById<ImageView>(R.id.ivTargetCoin)!!
            val clDialogRoot = findViewById<ConstraintLayout>(R.id.clDialogRoot)!!
            AnimationUtils.doTranslateAnimation(ivCoin0, ivCoin1, ivCollectCoinAnim, ivTargetCoin, clDialogRoot)
         }
      }
   }

   private fun setWindowBackground() {
      try {
         // Exceptions while adjusting the window are swallowed, so the dialog still shows with
         // whatever settings were applied before the failure.
         window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
         }
      } catch (e: Exception) {
      }
   }
}
