/*
 * INFLATES THE BOW TIE LAYOUT AND FILLS ITS TITLE TEXT FROM A LAMBDA PASSED IN BY THE CALLER.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class BowTieView: BaseView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var tvTitle: TextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvTitle = v.findViewById(R.id.tvTitle)
    }

    /**
     * THE LAMBDA IS RUN ON EACH CALL. TVTITLE IS LATEINIT, SO CALLING THIS BEFORE ONCREATEVIEW HAS
     * RUN THROWS.
     */
    fun title(title: () -> String): Unit {
        tvTitle.text = title()
    }

    override fun getRoot(): ViewGroup = this
    override fun getLayout(): Int = R.layout.view_bow_tie
}
