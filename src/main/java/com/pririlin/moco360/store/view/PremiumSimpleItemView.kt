/*
 * Shows an icon beside a coloured label and is normally created through Builder. Builder records
 * the icon, text and colour, and build creates the view and applies all three in one step through
 * update. The label alone can be changed afterwards with type.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class PremiumSimpleItemView : BaseView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_premium_simple_item
    }

    private lateinit var ivIcon: ImageView
    private lateinit var tvType: TextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivIcon = v.findViewById(R.id.ivIcon)
        tvType = v.findViewById(R.id.tvTitle)
    }

    /**
     * The label lambda runs once, right away. The colour is white when none is given.
     */
    fun type(type: () -> String, textColor: Int = Color.WHITE) {
        tvType.text = type()
        tvType.setTextColor(textColor)
    }

    private fun update(icon: Int, type: String, textColor: Int) {
        ivIcon.setImageResource(icon)
        this.type({ type }, textColor)
    }

    /**
     * Each setter runs its lambda at once and keeps the result, so values are fixed at call time,
     * not at build. Unset fields stay at 0, an empty string and white.
     */
    class Builder(val context: Context) {
        private var icon = 0
        private var type = ""
        private var textColor = Color.WHITE

        fun icon(icon: () -> Int): Builder {
            this.icon = icon()
            return this
        }

        fun type(type: () -> String): Builder {
            this.type = type()
            return this
        }

        fun textColor(color: () -> Int): Builder {
            this.textColor = color()
            return this
        }

        /**
         * A new view is made on every call, so one Builder can produce several identical items.
         */
        fun build(): PremiumSimpleItemView {
            return PremiumSimpleItemView(context).also { it.update(icon, type, textColor) }
        }
    }
}
