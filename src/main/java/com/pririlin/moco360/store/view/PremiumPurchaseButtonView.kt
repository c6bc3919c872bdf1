/*
 * Renders the purchase button for one subscription product and passes taps back to the caller.
 * Once onCreateView binds the child views, updateInfo picks one of two looks. With an introductory
 * price, it shows the regular price struck through, the introductory price on the button and an
 * optional saving badge. Without one, it shows only the display price. The product is kept as the
 * tag of the clickable row, so the tap handler can read it back from the view it receives.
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
import android.widget.LinearLayout
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.SubscriptionProductModel

open class PremiumPurchaseButtonView : BaseView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_premium_purchase_button
    }

    /**
     * These are assigned only in onCreateView, and calling updateInfo or onClick before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvOriginalPrice: TextView
    private lateinit var btnDisplayPrice: Button
    private lateinit var tvOriginalSaleOffPrice: TextView
    private lateinit var lnDisplayPrice: LinearLayout
    private lateinit var tvPurchaseBtnMessage: TextView
    private lateinit var tvSavePercent: TextView
    private lateinit var lnSaveInfo: LinearLayout

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvOriginalPrice = v.findViewById(R.id.tvOriginalPrice)
        btnDisplayPrice = v.findViewById(R.id.btnDisplayPrice)
        tvOriginalSaleOffPrice = v.findViewById(R.id.tvOriginalSaleOffPrice)
        lnDisplayPrice = v.findViewById(R.id.lnDisplayPrice)
        tvPurchaseBtnMessage = v.findViewById(R.id.tvPurchaseBtnMessage)
        tvSavePercent = v.findViewById(R.id.tvSavePercent)
        lnSaveInfo = v.findViewById(R.id.lnSaveInfo)
    }

    /**
     * Each call replaces the earlier row listener, so only the latest callback stays active.
     */
    fun updateInfo(spm: SubscriptionProductModel, onPurchaseClick: (View) -> Unit) {
        lnDisplayPrice.setOnClickListener { onPurchaseClick(it) }
        lnDisplayPrice.tag = spm
        if (spm.hasIntroductoryPrice()) {
            tvPurchaseBtnMessage.visibility = View.VISIBLE
            // A null display price becomes an empty string, so the struck-through line still
            // formats.
            var message = String.format(tvOriginalPrice.context.getString(R.string.lb_display_price), spm.displayPrice() ?: "")
            tvOriginalPrice.text = buildOriginalPriceString(message)
            tvOriginalPrice.visibility = View.VISIBLE
            message = String.format(context.getString(R.string.lb_display_price), spm.introductoryPrice())
            btnDisplayPrice.text = message

            val savePercent = spm.savePercent
            // The number is passed as text, so a savePercent of 30 fills the format with "30". The
            // badge row shows only above zero, so 0 hides it.
            message = String.format(context.getString(R.string.lb_number_percent), savePercent.toString())
            tvSavePercent.text = message
            lnSaveInfo.visibility = if (savePercent > 0) View.VISIBLE else View.GONE
        } else {
            // This branch hides every element that the other branch may have shown. Reusing the
            // view for a product without an introductory price then leaves no old message, struck
            // price or badge behind.
            tvPurchaseBtnMessage.visibility = View.GONE
            tvOriginalPrice.visibility = View.GONE
            val message = String.format(context.getString(R.string.lb_display_price), spm.displayPrice())
            btnDisplayPrice.text = message
            lnSaveInfo.visibility = View.GONE
        }
    }

    /**
     * Wires the button itself, separately from the row listener set in updateInfo, and both
     * listeners can be active at once.
     */
    fun onClick(click: (View) -> Unit) {
        btnDisplayPrice.setOnClickListener { click(it) }
    }

    /**
     * The strikethrough spans the whole string, from index 0 to its length.
     */
    private fun buildOriginalPriceString(price: String): SpannableStringBuilder {
        val strBuilder = SpannableStringBuilder(price)
        strBuilder.setSpan(StrikethroughSpan(), 0, price.length, 0)
        return strBuilder
    }

    private fun buildOriginalSaleOffPriceString(price: String): SpannableStringBuilder {
        val smallTextSize = resources.getDimensionPixelSize(R.dimen.small_font_size)
        var text = context.getString(R.string.lb_original_sale_off_price)
        text = String.format(text, price)
        val start = text.indexOf(price)
        val strBuilder = SpannableStringBuilder(text)
        strBuilder.setSpan(StyleSpan(Typeface.BOLD), start, start + price.length, 0)
        strBuilder.setSpan(AbsoluteSizeSpan(smallTextSize), start, start + price.length, 0)
        return strBuilder
    }
}
