/*
 * Adds spacing to RecyclerView items: half the given space above and below each item and the full
 * space on the right, with no padding on the left. Positions 0 and 1 get no top padding, and the
 * last two positions get no bottom padding.
 */
package com.pririlin.moco360.store.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OneTimeProductSpaceItemDecorder(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val currentPosition = parent.getChildLayoutPosition(view)
        // A missing adapter counts as 0 items.
        val totalItemCount = parent.adapter?.itemCount ?: 0
        // Integer division, so space 11 gives halfSpace 5. With space 10 and 6 items, item 2 gets
        // top 5 and bottom 5, and item 5 gets top 5 and bottom 0.
        val halfSpace = space / 2

        outRect.apply {
            if (currentPosition == 0 || currentPosition == 1) {
                top = 0
            } else {
                top = halfSpace
            }
            if (currentPosition == totalItemCount - 1 || currentPosition == totalItemCount - 2) {
                bottom = 0
            } else {
                bottom = halfSpace
            }
            left = 0
            right = space
        }
    }
}
