/*
 * Inflates the row layout for one region entry and exposes its root, icon, name and free label as
 * public nullable fields, which the regional dialog's view holder fills with data and click
 * handling. The fields stay null until onCreateView runs, so callers reach them through safe
 * calls.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class RegionalSettingItemListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
)
    : BaseView(context, attrs) {
    var lnRoot: View?  = null;
    var ivIcon: ImageView? = null;
    var tvCountryName: TextView? = null;
    var tvFree: TextView? = null;

    override fun getLayout(): Int =
        R.layout.view_regional_setting_item_list

    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * An id missing from the inflated layout leaves the matching field null instead of failing.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        this.lnRoot = v.findViewById(R.id.lnRoot)
        this.ivIcon = v.findViewById(R.id.ivIcon)
        this.tvCountryName = v.findViewById(R.id.tvCountryName)
        this.tvFree = v.findViewById(R.id.tvFree)
    }
}
