/*
 * Adds a fixed gap after each RecyclerView item: below it when the orientation is vertical, or to
 * its right when it is horizontal.
 */
package com.pririlin.moco360.base.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecorder (val size: Int,
                    val orientation: Orientation = Orientation.VERTICAL): RecyclerView.ItemDecoration() {

    enum class Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Only one side of the rect is set, so the first item gets no leading gap and the last item
     * still gets a trailing gap of size pixels.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when(orientation) {
            Orientation.VERTICAL -> {
                outRect.bottom = size
            }
            else -> {
                outRect.right = size
            }
        }
    }
}
