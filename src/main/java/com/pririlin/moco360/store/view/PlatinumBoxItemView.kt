/*
 * Provides the platinum-styled benefit row. The view inherits everything from PremiumBoxItemView
 * and only overrides getLayout(). The nested Builder evaluates each lambda right away, stores the
 * value and hands all four values to update() on a new view in build().
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet

import com.pririlin.moco360.R

class PlatinumBoxItemView : PremiumBoxItemView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int = R.layout.view_platinum_box_item

    /**
     * Each setter returns the same builder so calls can be chained. Any value never set stays 0 or
     * an empty string when build() passes it to update().
     */
    class Builder(val context: Context) {
        private var icon: Int = 0
        private var title: String = ""
        private var type: String = ""
        private var description: String = ""

        fun icon(icon: () -> Int): Builder {
            this.icon = icon()
            return this
        }

        fun title(title: () -> String): Builder {
            this.title = title()
            return this
        }

        fun type(type: () -> String): Builder {
            this.type = type()
            return this
        }

        fun description(description: () -> String): Builder {
            this.description = description()
            return this
        }

        fun build(): PlatinumBoxItemView {
            return PlatinumBoxItemView(context).apply {
                update(icon, title, type, description)
            }
        }
    }
}
