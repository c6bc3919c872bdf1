package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Base class for custom view.
 *
 * Use when you want to create custom view contains multiple components such as EditText, ImageView, ProgressBar
 */
abstract class BaseView : LinearLayout {
    constructor(context: Context?) : this(context, null)

    /**
     * initView runs inside this constructor, so getLayout, getRoot and onCreateView run before
     * subclass property initializers. They must not depend on subclass fields.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater
            .from(context)
            .inflate(getLayout(), getRoot(), true)
        onCreateView(view, attrs)
    }

    /**
     * @return root layout of this custom view
     */
    protected abstract fun getRoot(): ViewGroup?

    /**
     * @return custom layout to inflate
     */
    protected abstract fun getLayout(): Int

    /**
     * @param v: newly inflated layout view
     * @param attrs: custom view attribute
     */
    protected abstract fun onCreateView(v: View, attrs: AttributeSet?)
}
