/*
 * Holds the views of one bag row for ProductInBagAdapter. BaseView takes the layout id from
 * getLayout, and onCreateView looks up the row's children in that layout. It stores them in the
 * public fields, which the adapter then writes to on every bind.
 */
package com.pririlin.moco360.bag.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.CountDownTimeTextView

class ProductInBagItemListView : BaseView {
    lateinit var clRoot: View
    lateinit var tvChoose: TextView
    lateinit var ivProductImage: ImageView
    lateinit var tvProductName: TextView
    lateinit var cdvDuration: CountDownTimeTextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * The fields are lateinit, so reading one before this method runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        clRoot = v.findViewById(R.id.clRoot)
        tvChoose = v.findViewById(R.id.tvChoose)
        ivProductImage = v.findViewById(R.id.ivProductImage)
        tvProductName = v.findViewById(R.id.tvProductName)
        cdvDuration = v.findViewById(R.id.cdvDuration)
    }

    override fun getLayout(): Int {
        return R.layout.view_entrance_effect_in_bag_item_list
    }
}
