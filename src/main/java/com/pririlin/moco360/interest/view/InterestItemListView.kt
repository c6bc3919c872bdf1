/*
 * A list row view that inflates view_interest_item_list through BaseView and holds its root
 * layout, icon and name views for InterestAdapter to fill.
 */
package com.pririlin.moco360.interest.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class InterestItemListView : BaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * These stay null until onCreateView assigns them from the inflated layout.
     */
    var lnRoot: LinearLayout? = null
    var ivInterestImage: ImageView? = null
    var tvInterestName: TextView? = null

    override fun getLayout() = R.layout.view_interest_item_list

    override fun getRoot() = this

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        lnRoot = v.findViewById(R.id.lnRoot)
        ivInterestImage = v.findViewById(R.id.ivInterestImage)
        tvInterestName = v.findViewById(R.id.tvInterestName)
    }
}
