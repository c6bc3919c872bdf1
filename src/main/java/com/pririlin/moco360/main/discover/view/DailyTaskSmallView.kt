/*
 * Small daily-task view that inflates its layout through BaseView with itself as root and binds
 * the exclamation icon and text in onCreateView. setExclamationVisibility must only run after that
 * binding, since both fields are lateinit and set there.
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

class DailyTaskSmallView : BaseView {

    private lateinit var ivExclamation: ImageView
    private lateinit var tvText: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_daily_task_small
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivExclamation = v.findViewById(R.id.ivExclamation)
        tvText = v.findViewById(R.id.tvText)
    }

    /**
     * The lambda is called once here, so it must return a View visibility constant such as
     * View.GONE.
     */
    fun setExclamationVisibility(visibility: () -> Int){
        ivExclamation.visibility = visibility()
    }
}
