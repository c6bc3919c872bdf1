/*
 * Shows one subscription package as a selectable card. onCreateView binds the child views and
 * paints the current selection, setInfo fills in the text from a SubscriptionProductModel, and
 * isChosen switches between a green highlighted look and a plain white-smoke one. Selection and
 * content are applied separately, so either may be set first.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.SubscriptionProductModel

class PremiumPackageButtonView : BaseView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_premium_package_button
    }

    var lnPackageInfo: LinearLayout? = null
    var tvPackageType: TextView? = null
    var tvNumberOfMonth: TextView? = null
    var tvUnit: TextView? = null
    var tvPrice: TextView? = null
    var tvSaleOff: TextView? = null

    /**
     * Assigning the value it already holds returns early. If it is set before onCreateView, update
     * finds null views and does nothing, and onCreateView later applies the stored value.
     */
    var isChosen: Boolean = false
        set(value) {
            if (value == field) return
            field = value

            update(value)
        }

    var subscriptionModel: SubscriptionProductModel? = null

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        lnPackageInfo = v.findViewById(R.id.lnPackageInfo)
        tvPackageType = v.findViewById(R.id.tvPackageType)
        tvNumberOfMonth = v.findViewById(R.id.tvNumberOfMonth)
        tvUnit = v.findViewById(R.id.tvUnit)
        tvPrice = v.findViewById(R.id.tvPrice)
        tvSaleOff = v.findViewById(R.id.tvSaleOff)

        update(isChosen)
    }

    /**
     * When chosen, the card gets a green border and green number, unit and price, and the type and
     * saving labels show. Otherwise the text is black and those two labels are INVISIBLE, so the
     * card keeps its size either way.
     */
    private fun update(isChosen: Boolean) {
        if (isChosen) {
            lnPackageInfo?.setBackgroundResource(R.drawable.shape_white_bg_green_border_4dp)
            tvPackageType?.visibility = View.VISIBLE
            tvNumberOfMonth?.setTextColor(ContextCompat.getColor(context, R.color.text_green_color))
            tvUnit?.setTextColor(ContextCompat.getColor(context, R.color.text_green_color))
            tvPrice?.setTextColor(ContextCompat.getColor(context, R.color.text_green_color))
            tvSaleOff?.visibility = View.VISIBLE
        } else {
            lnPackageInfo?.setBackgroundResource(R.drawable.shape_white_smoke_bg)
            tvPackageType?.visibility = View.INVISIBLE
            tvNumberOfMonth?.setTextColor(Color.BLACK)
            tvUnit?.setTextColor(Color.BLACK)
            tvPrice?.setTextColor(Color.BLACK)
            tvSaleOff?.visibility = View.INVISIBLE
        }
    }

    /**
     * The model is stored even while the text views are still null, and the safe calls then skip
     * the text. The title fills both the type and unit labels, and a savePercent of 25 shows as
     * "25%".
     */
    fun setInfo(subscriptionModel: SubscriptionProductModel) {
        this.subscriptionModel = subscriptionModel
        tvPackageType?.text = subscriptionModel.title
        tvNumberOfMonth?.text = subscriptionModel.monthNumber.toString()
        tvUnit?.text = subscriptionModel.title
        tvPrice?.text = subscriptionModel.skuDetails?.price
        tvSaleOff?.text = "${subscriptionModel.savePercent}%"
    }
}
