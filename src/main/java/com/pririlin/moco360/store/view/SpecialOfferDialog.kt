/*
 * Offers a one-time coin product with a countdown, a price and a purchase button. onCreate sets a
 * titleless, transparent content view and then calls initView to bind the product data. Buying
 * dismisses the dialog and then hands the product to mOnPurchase. A user cancel, such as back or a
 * tap outside, hands it to mOnIgnoreProduct instead. Each call to show logs a special-offer view.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.view.CountDownTimeTextView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.store.model.OneTimeProductModel

class SpecialOfferDialog : AppCompatDialog {

  private val mOnPurchase: (OneTimeProductModel) -> Unit
  private val mProduct: OneTimeProductModel
  /**
   * Given to the countdown as its end time; when the countdown reaches it, the dialog dismisses
   * itself.
   */
  private val mEndOn: Long
  private val mFromStore: Boolean
  private val mOnIgnoreProduct: (OneTimeProductModel) -> Unit

  constructor(
    context: Context,
    mFromStore: Boolean,
    mProduct: OneTimeProductModel,
    mEndOn: Long,
    mOnPurchase: (OneTimeProductModel) -> (Unit),
    mOnIgnoreProduct: (OneTimeProductModel) -> (Unit)
  ): super(context) {
    this.mFromStore = mFromStore
    this.mProduct = mProduct
    this.mEndOn = mEndOn
    this.mOnPurchase = mOnPurchase
    this.mOnIgnoreProduct = mOnIgnoreProduct
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_special_offer)
    makeTransparentWindow()

    // Being cancelable is what lets back or an outside tap reach the cancel listener and report
    // the product as ignored.
    setCancelable(true)

    initView()
  }

  override fun show() {
    super.show()
    IAPAnalytic.trackSpecialOfferView()
  }

  private fun initView() {

    findViewById<TextView>(R.id.tvProductName)?.let { tvProductName ->
      tvProductName.text = context.getString(R.string.lb_buy_number_of_coins, mProduct.amount.toString())
    }

    findViewById<CountDownTimeTextView>(R.id.cdCountDown)
      ?.let { cdCountDown ->

        cdCountDown.setTextSize { 16f }

        // The countdown ends with dismiss, not cancel, so a timeout never calls mOnIgnoreProduct.
        cdCountDown.endTime(
          { mEndOn },
          { dismiss() }
        )
      }

    findViewById<TextView>(R.id.tvDisplayPrice)?.let { tvPrice ->
      tvPrice.text = context.getString(R.string.lb_price_only, mProduct.displayPrice())
    }

    findViewById<Button>(R.id.btnPurchase)?.let { btnPurchase ->
      btnPurchase.setOnClickListener {
        // dismiss does not fire the OnCancelListener, so a purchase does not also report the
        // product as ignored.
        dismiss()
        mOnPurchase.invoke(mProduct)
      }
    }

    findViewById<ImageView>(R.id.ivTopIcon)?.let { ivTopIcon ->

      ivTopIcon.visibility = if (mFromStore) View.INVISIBLE else View.VISIBLE
    }

    setOnCancelListener {
      mOnIgnoreProduct(mProduct)
    }
  }
}
