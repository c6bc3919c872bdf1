/*
 * Shows one subscription offer as a box with its price, an optional introductory offer and a coin
 * bonus. onCreateView binds the child text views to the lateinit fields. update and
 * onSeeDetailClick write to those fields, so they can only be called after binding.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.SubscriptionProductModel

open class MembershipPremiumBoxView : BaseView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_membership_premium_box
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * Runs before update or onSeeDetailClick can be used. Until it runs, reading these fields
     * throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvPlusNumberOfCoin = v.findViewById(R.id.tvPlusNumberOfCoin)
        tvOriginalPrice = v.findViewById(R.id.tvOriginalPrice)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)
        tvFirstMonthOffer = v.findViewById(R.id.tvFirstMonthOffer)
        tvSeeDetails = v.findViewById(R.id.tvSeeDetails)
    }

    fun update(spm: SubscriptionProductModel) {
        // With an introductory price, the intro price becomes the main price and the regular price
        // is shown next to it with savePercent.
        if (spm.hasIntroductoryPrice()) {
            tvDisplayPrice.text = spm.introductoryPrice()
            tvOriginalPrice.visibility = View.VISIBLE
            tvOriginalPrice.text = StringUtils.buildOriginalSaleOffPriceString(
                spm.displayPrice() ?: "", spm.savePercent
            )
            tvFirstMonthOffer.visibility = View.VISIBLE
        } else {
            tvDisplayPrice.text = spm.displayPrice()
            // GONE removes the original price from the layout, while INVISIBLE keeps the
            // first-month offer's space so the box height stays stable.
            tvOriginalPrice.visibility = View.GONE
            tvFirstMonthOffer.visibility = View.INVISIBLE
        }
        tvPlusNumberOfCoin.text =
            context.getString(R.string.premium_plus_number_of_coins, spm.freeCoinPerMonth.toString())
    }

    fun onSeeDetailClick(onClick: (View) -> Unit) {
        // Each call replaces the previous listener.
        tvSeeDetails.setOnClickListener { onClick(it) }
    }

    lateinit var tvPlusNumberOfCoin: TextView

    lateinit var tvOriginalPrice: TextView

    lateinit var tvDisplayPrice: TextView

    lateinit var tvFirstMonthOffer: TextView

    lateinit var tvSeeDetails: TextView
}
