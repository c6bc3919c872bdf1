/*
 * Store list item view that inflates its own layout and, once the inflated tree is handed to
 * onCreateView, keeps references to the unlock level, product image, name, price, duration and
 * preview widgets so callers can fill them.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class EntranceEffectProductItemListView : BaseView {
    lateinit var clRoot: View
    lateinit var tvUnlockAtLevel: TextView
    lateinit var ivProductImage: ImageView
    lateinit var tvProductName: TextView
    lateinit var tvDisplayPrice: TextView
    lateinit var tvDuration: TextView
    lateinit var ivPreview: ImageView
    lateinit var pbPreview: ProgressBar

    /**
     * Delegates with null attributes so creation from code and from XML go through the same
     * constructor.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup = this
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        clRoot = v.findViewById(R.id.clRoot)
        tvUnlockAtLevel = v.findViewById(R.id.tvUnlockAtLevel)
        ivProductImage = v.findViewById(R.id.ivProductImage)
        tvProductName = v.findViewById(R.id.tvProductName)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)
        // Looked up by R.id.cdvDuration, so the view with that id must be a TextView or a subclass
        // of it.
        tvDuration = v.findViewById(R.id.cdvDuration)
        ivPreview = v.findViewById(R.id.ivPreview)
        pbPreview = v.findViewById(R.id.pbPreview)
    }

    override fun getLayout(): Int = R.layout.view_entrance_effect_item_list
}
