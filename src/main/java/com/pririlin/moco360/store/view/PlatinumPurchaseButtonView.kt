/*
 * Platinum variant of the purchase button; it inherits PremiumPurchaseButtonView and only
 * overrides getLayout() with the platinum layout.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet

import com.pririlin.moco360.R

class PlatinumPurchaseButtonView : PremiumPurchaseButtonView {
    override fun getLayout(): Int = R.layout.view_platinum_purchase_button

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
