/*
 * Shows a progress spinner as a chat list row using the loading layout; onCreateView only looks up
 * the ProgressBar, and the view returns itself as its root.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.pririlin.moco360.R

class LoadingItemView : TextItemListView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    private lateinit var pbLoading: ProgressBar

    override fun getLayout(): Int {
        return R.layout.view_loading_item
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        pbLoading = v.findViewById(R.id.pbLoading)
    }
}
