/*
 * Shows a box item with an icon, title, type label and description. The Builder collects the
 * values, and build() passes them to update, which writes them into the child views that
 * onCreateView found. After that, type() can replace only the type label.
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

open class PremiumBoxItemView : BaseView {
    
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    )
    override fun getLayout() : Int = R.layout.view_premium_box_item
    override fun getRoot(): ViewGroup = this
    
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivIcon = v.findViewById(R.id.ivIcon)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvType = v.findViewById(R.id.tvType)
        tvDescription = v.findViewById(R.id.tvDescription)
    }
    
    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvType: TextView
    private lateinit var tvDescription: TextView
    
    /**
     * Protected so that subclasses of this open class can refill all four views; it needs
     * onCreateView to have set the lateinit fields first.
     */
    protected fun update(icon: Int, title: String, type: String, description: String) {
        ivIcon.setImageResource(icon)
        tvTitle.text = title
        tvType.text = type
        tvDescription.text = description
    }
    
    /**
     * Runs the lambda at once and changes only the type label, leaving the other views as they
     * are.
     */
    fun type(type: () -> String) {
        tvType.text = type()
    }
    
    class Builder(val context: Context) {
        private var icon = 0
        private var title = ""
        private var type = ""
        private var description = ""
        
        /**
         * Each lambda is called right away, and apply returns the Builder so calls can be chained;
         * unset values stay 0 or empty.
         */
        fun icon(icon: () -> Int) = apply { this.icon = icon() }
        fun title(title: () -> String) = apply { this.title = title() }
        fun type(type: () -> String) = apply { this.type = type() }
        fun description(description: () -> String) = apply { this.description = description() }
        
        /**
         * Always creates a plain PremiumBoxItemView, never a subclass, so subclasses can't get an
         * instance of their own type from this Builder.
         */
        fun build() : PremiumBoxItemView = PremiumBoxItemView(context).also {
            it.update(icon, title, type, description)
        }
    }
    
}
