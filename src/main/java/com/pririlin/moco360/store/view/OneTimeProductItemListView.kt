/*
 * A list item view for a one-time product: it gives BaseView its layout id and itself as root, and
 * in onCreateView it looks up the root, name, price and image views so that callers can fill them.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class OneTimeProductItemListView : BaseView {

    /**
     * These fields stay null until onCreateView runs, so callers must null-check them before
     * setting text or images.
     */
    var clRoot: View? = null
    var tvProductName: TextView? = null
    var tvDisplayPrice: TextView? = null
    var ivProductImage: ImageView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int = R.layout.view_one_time_product_item_list

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        clRoot = v.findViewById(R.id.clRoot)
        tvProductName = v.findViewById(R.id.tvProductName)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)
        ivProductImage = v.findViewById(R.id.ivProductImage)
    }
}
