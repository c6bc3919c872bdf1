/*
 * Reuses all of PremiumItemListView and swaps in only the platinum layout resource that it
 * inflates.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet

import com.pririlin.moco360.R

class PremiumPlatinumItemListView : PremiumItemListView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_premium_platinum_item_list
    }
}
