/*
 * Lets grid adapters give items different column widths: the constructor installs a span lookup on
 * the given GridLayoutManager that asks the subclass for each item's span.
 */
package com.pririlin.moco360.base.view

import androidx.recyclerview.widget.GridLayoutManager

abstract class FlexibleGridAdapter<T, VH : BaseRecyclerViewAdapter.BaseViewHolder<T>>(
    grid: GridLayoutManager,
    data: ArrayList<T>,
    isFilterEnable: Boolean = false
) : BaseRecyclerViewAdapter<T, VH>(data, isFilterEnable) {

    init {
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // When getDataAt gives null, the span falls back to one column.
                return getDataAt(position)?.let { onGetSpanSize(it, position) } ?: 1
            }
        }
    }

    abstract fun onGetSpanSize(item: T, position: Int): Int
}
