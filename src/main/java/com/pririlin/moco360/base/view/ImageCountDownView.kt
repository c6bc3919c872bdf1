/*
 * A BaseView that inflates view_image_count_down, keeps its CountDownTimeTextView, and passes
 * countdown setup on to it.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.pririlin.moco360.R

class ImageCountDownView : BaseView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    lateinit var cdCountDownTimeText: CountDownTimeTextView


    override fun getLayout(): Int {
        return R.layout.view_image_count_down
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // The field is lateinit, so endTime throws if it is called before this runs.
        cdCountDownTimeText = v.findViewById(R.id.cdCountDown)
    }

    /**
     * The end-time supplier and the completion callback are passed on unchanged.
     */
    fun endTime(endTime: () -> Long, onEnded: () -> Unit) {
        cdCountDownTimeText.endTime(endTime, onEnded)
    }

}
