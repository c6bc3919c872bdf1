/*
 * Renders a subscription purchase button and a price caption under it, filled from a
 * SubscriptionProductModel by updateInfo. The three view fields are lateinit and are bound in
 * onCreateView, so updateInfo throws if it runs before that binding. updateInfo picks one of two
 * layouts: with an introductory price, the button shows that price and a bold caption shows the
 * regular price. Without one, the button shows the regular price and a struck-through caption
 * shows the total price. The two span builders format a string resource and style only the price
 * inside it.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.SubscriptionProductModel

class PurchasePremiumButtonView: BaseView {

  /**
   * Only one of tvOriginalPrice and tvOriginalSaleOffPrice is VISIBLE after updateInfo; the other
   * is GONE, so it takes no space.
   */
  lateinit var tvOriginalPrice: TextView
  lateinit var btnDisplayPrice: Button
  lateinit var tvOriginalSaleOffPrice: TextView

  constructor(context: Context): super(context)

  constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

  override fun getLayout(): Int {
    return R.layout.view_purchase_premium_button
  }

  override fun getRoot(): ViewGroup {
    return this
  }

  override fun onCreateView(v: View, attrs: AttributeSet?) {

    tvOriginalPrice = v.findViewById(R.id.tvOriginalPrice)
    btnDisplayPrice = v.findViewById(R.id.btnDisplayPrice)
    tvOriginalSaleOffPrice = v.findViewById(R.id.tvOriginalSaleOffPrice)
  }

  fun updateInfo(spm: SubscriptionProductModel) {

    if (spm.hasIntroductoryPrice()) {
      btnDisplayPrice.text = String.format(
        context.getString(R.string.lb_introductory_display_price),
        spm.introductoryPrice())
      // Both branches store the whole model in the button's tag, so anything reading the tag gets
      // the product, not just the price text.
      btnDisplayPrice.tag = spm

      // A null displayPrice becomes an empty string; indexOf("") then returns 0, so the spans are
      // zero-length and no styling shows.
      tvOriginalSaleOffPrice.text = buildOriginalSaleOffPriceString(spm.displayPrice() ?: "")
      tvOriginalSaleOffPrice.visibility = VISIBLE
      tvOriginalPrice.visibility = GONE
    } else {
      btnDisplayPrice.text = String.format(context.getString(R.string.lb_display_price), spm.displayPrice())
      btnDisplayPrice.tag = spm

      tvOriginalSaleOffPrice.visibility = GONE
      tvOriginalPrice.text = buildOriginalPriceString(spm.totalPrice())
      tvOriginalPrice.visibility = VISIBLE
    }
  }

  /**
   * Styles only the first occurrence of price in the formatted text. For example, "Was $9.99"
   * gives start 4, so bold, the total_price size and strikethrough cover indices 4 to 9.
   */
  private fun buildOriginalPriceString(price: String): SpannableStringBuilder {
    val totalPriceSize = resources.getDimensionPixelSize(R.dimen.total_price)

    val originalPriceString = String.format(context.getString(R.string.lb_original_price), price)
    val start = originalPriceString.indexOf(price)

    val priceSpan = SpannableStringBuilder(originalPriceString)

    priceSpan.setSpan(StyleSpan(Typeface.BOLD), start, start + price.length, 0)
    priceSpan.setSpan(AbsoluteSizeSpan(totalPriceSize), start, start + price.length, 0)
    priceSpan.setSpan(StrikethroughSpan(), start, start + price.length, 0)

    return priceSpan
  }

  /**
   * Works like buildOriginalPriceString but uses the medium font size and no strikethrough,
   * because here the price is the regular one and not a crossed-out figure.
   */
  private fun buildOriginalSaleOffPriceString(price: String): SpannableStringBuilder {
    val mediumPriceSize = resources.getDimensionPixelSize(R.dimen.medium_font_size)

    val originalPriceString =
      String.format(context.getString(R.string.lb_original_sale_off_price), price)
    val start = originalPriceString.indexOf(price)

    val priceSpan = SpannableStringBuilder(originalPriceString)

    priceSpan.setSpan(StyleSpan(Typeface.BOLD), start, start + price.length, 0)
    priceSpan.setSpan(AbsoluteSizeSpan(mediumPriceSize), start, start + price.length, 0)

    return priceSpan
  }
}
