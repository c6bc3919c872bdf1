/*
 * getItemOffsets reserves a gap of height pixels below each item but the last. onDraw paints a
 * line into that gap for each visible child. The line starts below the child's bottom margin and
 * follows its translationY, so lines move with animating items.
 */
package com.pririlin.moco360.base.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal line of the given color and height under every item but the last, indented by
 * inset on both sides.
 */
class LineItemDecorder(color: Int, val height: Int, val inset: Int) : RecyclerView.ItemDecoration() {

    private val mPaint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.bottom = height
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = (parent.paddingLeft + inset).toFloat()
        val right = (parent.width - parent.paddingRight - inset).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The last item has no gap and no line. With 5 items, only positions 0 to 3 get one.
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY
            c.drawRect(left, top, right, top + height, mPaint)
        }
    }
}
