/*
 * Finds an avatar image and a title and subtitle text view inside an inflated layout, using view
 * ids that each subclass supplies through the three abstract getters.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

abstract class BaseItemListView : CopyableStringView {
    var avatar: ImageView? = null
    var title: TextView? = null
    var subTitle: TextView? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The three fields stay null until this runs, and any id missing from the inflated view leaves
     * its field null.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        avatar = v.findViewById(getAvatarId())
        title = v.findViewById(getTitleId())
        subTitle = v.findViewById(getSubTitleId())
    }

    protected abstract fun getAvatarId(): Int
    protected abstract fun getTitleId(): Int
    protected abstract fun getSubTitleId(): Int
}
