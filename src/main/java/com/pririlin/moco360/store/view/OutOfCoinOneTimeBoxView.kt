/*
 * A coin-pack box. onCreateView binds the child views and shows the box as selected, update fills
 * in the price and the coin count from the model, and select swaps the border drawable between its
 * selected and unselected shapes.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.store.model.OneTimeProductModel

class OutOfCoinOneTimeBoxView : BaseView {

    /**
     * These lateinit fields are assigned in onCreateView; calling update or select before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var lnOneTimeInfo: LinearLayout
    lateinit var psiOneTimeInfo: PremiumSimpleItemView
    lateinit var tvDisplayPrice: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_out_of_coin_one_time_box
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        lnOneTimeInfo = v.findViewById(R.id.lnOneTimeInfo)
        psiOneTimeInfo = v.findViewById(R.id.psiOneTimeInfo)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)

        // The box starts selected, which matches the dialog's default choice of the coin pack.
        select(true)
    }

    fun update(oneTime: OneTimeProductModel) {
        tvDisplayPrice.text = oneTime.displayPrice()
        // Passes psiOneTimeInfo a lambda that builds the coin-count label from amount, with black
        // as the colour.
        psiOneTimeInfo.type({
            context.resources.getString(
                R.string.lb_number_of_coins,
                oneTime.amount.toString()
            )
        }, Color.BLACK)
    }

    fun select(isSelected: Boolean) {
        lnOneTimeInfo.setBackgroundResource(
            when {
                isSelected -> R.drawable.shape_out_of_coin_one_time_box_rounded_border
                else -> R.drawable.shape_out_of_coin_box_rounded_border_unselected
            }
        )
    }
}
