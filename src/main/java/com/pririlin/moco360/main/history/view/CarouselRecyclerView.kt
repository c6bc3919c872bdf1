/*
 * Combines three things that all measure from the padded centre through offsetFromCenter: a
 * LinearSnapHelper whose snap target and distance are taken from that centre, an item decoration
 * that pads the first and last items by half the free space, and a smooth scroller that stops with
 * the target centred. CenterZoomLayoutManager rescales the children after each layout and each
 * scroll.
 */
package com.pririlin.moco360.main.history.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * A list whose items settle in its centre: the first and last items get room to reach the centre,
 * a fling or drag snaps to the nearest item, and the centred item is the current one.
 */
class CarouselRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val mSnapHelper = object : LinearSnapHelper() {
        // A positive offset means the view lies past the centre, and scrolling by that amount
        // brings it back onto the centre.
        override fun calculateDistanceToFinalSnap(layoutManager: LayoutManager, targetView: View) =
            intArrayOf(
                if (layoutManager.canScrollHorizontally()) offsetFromCenter(targetView, true) else 0,
                if (layoutManager.canScrollVertically()) offsetFromCenter(targetView, false) else 0
            )

        // Among the attached children, picks the one with the smallest absolute offset; null when
        // no child is laid out.
        override fun findSnapView(layoutManager: LayoutManager): View? {
            val horizontal = layoutManager.canScrollHorizontally()
            return (0 until layoutManager.childCount)
                .mapNotNull { layoutManager.getChildAt(it) }
                .minByOrNull { abs(offsetFromCenter(it, horizontal)) }
        }
    }

    /**
     * Adapter position of the item nearest the centre, or -1 when there is none.
     */
    val currentItem: Int
        get() {
            val layoutManager = layoutManager ?: return NO_POSITION
            val view = mSnapHelper.findSnapView(layoutManager) ?: return NO_POSITION
            // getChildAdapterPosition can itself return NO_POSITION for a view that is being
            // removed.
            return getChildAdapterPosition(view)
        }

    init {
        mSnapHelper.attachToRecyclerView(this)
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == HORIZONTAL
                // Uses the declared size, so match_parent or wrap_content items (negative params)
                // get no edge padding.
                val size = if (horizontal) view.layoutParams.width else view.layoutParams.height
                if (size <= 0) return
                // Example: a 1080 px list with 600 px items gives edge (1080 - 600) / 2 = 240, so
                // the first item's centre can reach 240 + 300 = 540, the list centre.
                val edge = maxOf(0, ((if (horizontal) parent.width else parent.height) - size) / 2)
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    if (horizontal) outRect.left = edge else outRect.top = edge
                }
                // Not else-if: with a single item, position 0 is also the last and gets both
                // edges.
                if (position == state.itemCount - 1) {
                    if (horizontal) outRect.right = edge else outRect.bottom = edge
                }
            }
        })
    }

    /**
     * Scrolls smoothly until the item at position sits in the centre.
     */
    fun smoothSnapToPosition(position: Int) {
        val layoutManager = layoutManager ?: return
        // Out-of-range positions are ignored, and so is any position when there is no adapter.
        if (position < 0 || position >= (adapter?.itemCount ?: 0)) return
        val scroller = object : LinearSmoothScroller(context) {
            // The scroller scrolls by the negative of this value, so returning -offset moves the
            // view exactly onto the centre instead of just into view.
            override fun calculateDxToMakeVisible(view: View, snapPreference: Int) =
                if (layoutManager.canScrollHorizontally()) -offsetFromCenter(view, true) else 0

            override fun calculateDyToMakeVisible(view: View, snapPreference: Int) =
                if (layoutManager.canScrollVertically()) -offsetFromCenter(view, false) else 0
        }
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
    }

    /**
     * How far the view's centre lies past the list's centre, along the scroll axis.
     */
    private fun offsetFromCenter(view: View, horizontal: Boolean): Int =
        if (horizontal) (view.left + view.right) / 2 - (paddingLeft + width - paddingRight) / 2
        else (view.top + view.bottom) / 2 - (paddingTop + height - paddingBottom) / 2

    /**
     * Shrinks the items by their distance from the centre, down to 85% at the edges.
     */
    class CenterZoomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        override fun onLayoutCompleted(state: State?) {
            super.onLayoutCompleted(state)
            // Zooming after each layout as well as each scroll gives newly laid-out children their
            // scale at once.
            zoom()
        }

        override fun scrollHorizontallyBy(dx: Int, recycler: Recycler?, state: State?): Int =
            super.scrollHorizontallyBy(dx, recycler, state).also { zoom() }

        override fun scrollVerticallyBy(dy: Int, recycler: Recycler?, state: State?): Int =
            super.scrollVerticallyBy(dy, recycler, state).also { zoom() }

        private fun zoom() {
            val horizontal = orientation == HORIZONTAL
            val center = (if (horizontal) width else height) / 2f
            // Skips until the list has been measured, while its width or height is still 0.
            if (center <= 0f) return
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: continue
                val childCenter = if (horizontal) (child.left + child.right) / 2f else (child.top + child.bottom) / 2f
                // Example: width 1000 gives centre 500; a child centred at 250 is 250 / 500 = 0.5
                // away, so scale = 1 - 0.15 * 0.5 = 0.925; children at or beyond the edge are
                // clamped to 0.85.
                val scale = 1f - SHRINK_AMOUNT * min(1f, abs(center - childCenter) / center)
                // Scaling leaves the layout bounds alone, so the spacing between items stays as
                // laid out.
                child.scaleX = scale
                child.scaleY = scale
            }
        }

        companion object {
            private const val SHRINK_AMOUNT = 0.15f
        }
    }
}
