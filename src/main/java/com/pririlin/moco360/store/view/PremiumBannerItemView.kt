/*
 * Builds a banner row with an icon, title, description and a "more detail" control. The Builder
 * collects the values, and build() creates the view and passes them to the private update. update
 * writes them into the child views that onCreateView looked up, so those lookups must already be
 * done.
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

class PremiumBannerItemView : BaseView {
    
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    )
    override fun getLayout() : Int = R.layout.view_premium_banner_item
    override fun getRoot(): ViewGroup = this
    
    /**
     * Fills the four lateinit fields; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivIcon = v.findViewById(R.id.ivIcon)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvDescription = v.findViewById(R.id.tvDescription)
        tvMoreDetail = v.findViewById(R.id.tvMoreDetail)
    }
    
    lateinit var ivIcon: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvDescription: TextView
    lateinit var tvMoreDetail: TextView
    
    private fun update(icon: Int, title: String, description: String, detail: ((View) -> Unit)?) {
        ivIcon.setImageResource(icon)
        tvTitle.text = title
        tvDescription.text = description
        // A listener is set even when no callback was given, so the detail text still becomes
        // clickable and a click just does nothing.
        tvMoreDetail.setOnClickListener { detail?.invoke(it) }
    }
    
    class Builder(val context: Context) {
        private var icon = 0
        private var title = ""
        private var description = ""
        private var onDetailClick: ((View) -> Unit)? = null
        
        /**
         * Each lambda runs as soon as its setter is called, not at build time; anything left unset
         * stays 0 or an empty string.
         */
        fun icon(icon: () -> Int) = apply { this.icon = icon() }
        fun title(title: () -> String) = apply { this.title = title() }
        fun description(description: () -> String) = apply { this.description = description() }
        fun detailClick(detail: (View) -> Unit) = apply {
            this.onDetailClick = detail
        }
        
        fun build() : PremiumBannerItemView = PremiumBannerItemView(context).also {
            it.update(icon, title, description, onDetailClick)
        }
    }
}
