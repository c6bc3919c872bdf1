/*
 * RENDERS THE PURCHASE BUTTON FOR ONE ONE-TIME PRODUCT. IT SHOWS THE PRODUCT'S DISPLAY PRICE AND,
 * ONLY WHEN THE PRODUCT HAS A SAVING, ITS TOTAL PRICE STRUCK THROUGH. BIND STORES THE MODEL IN THE
 * VIEW'S TAG. THE CLICK CALLBACK RECEIVES THIS VIEW, SO IT CAN READ THE TAG BACK TO LEARN WHICH
 * PRODUCT WAS PRESSED.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.OneTimeProductModel

class CoinPurchaseButtonView: BaseView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var tvDisplayPrice: TextView
    private lateinit var tvOriginalPrice: TextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvOriginalPrice = v.findViewById(R.id.tvOriginalPrice)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)
    }

    fun bind(opm: OneTimeProductModel, onPurchaseClick: (View) -> Unit) {
        // EACH BIND REPLACES THE PREVIOUS CLICK LISTENER, SO A REUSED VIEW DOES NOT FIRE AN OLD
        // CALLBACK.
        setOnClickListener {
            onPurchaseClick.invoke(it)
        }
        // THE TAG IS THE ONLY LINK FROM THE CLICKED VIEW BACK TO ITS PRODUCT.
        tag = opm
        tvDisplayPrice.text = opm.displayPrice()
        tvOriginalPrice.text = buildOriginalPriceString(opm.totalPrice())
        // A SAVEPERCENT OF ZERO OR LESS HIDES THE STRUCK PRICE ENTIRELY (GONE, NOT JUST
        // INVISIBLE).
        tvOriginalPrice.visibility = if(opm.savePercent > 0) View.VISIBLE else View.GONE
    }

    private fun buildOriginalPriceString(price: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(price)
        // THE SPAN COVERS THE WHOLE STRING, FROM 0 TO ITS LENGTH, WITH NO FLAGS.
        spannable.setSpan(StrikethroughSpan(), 0, price.length, 0)
        return spannable
    }

    override fun getRoot(): ViewGroup = this
    override fun getLayout(): Int = R.layout.view_coin_purchase_button
}
