/*
 * Creates view holders per view type: onCreateViewHolder takes an inflater from the parent's
 * context and passes it, with the viewType, to the three-argument getViewHolder that subclasses
 * implement.
 */
package com.pririlin.moco360.base.view

import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.ArrayList

/**
 * Base adapter for case there are multiple item types
 */
abstract class BaseRVMultipleItemTypeAdapter<T>(
    data: ArrayList<T>,
    isFilterEnable: Boolean = false
) : BaseRecyclerViewAdapter<T, BaseRecyclerViewAdapter.BaseViewHolder<T>>(data, isFilterEnable) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewAdapter.BaseViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        return getViewHolder(inflater, parent, viewType)
    }

    /**
     * This overload is final and always throws, so subclasses cannot supply holders without a view
     * type.
     */
    final override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BaseRecyclerViewAdapter.BaseViewHolder<T> {
        throw UnsupportedOperationException("This getViewHolder(inflater: LayoutInflater, parent: ViewGroup) doesn't support in BaseRVMultipleItemTypeAdapter class")
    }

    abstract fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewAdapter.BaseViewHolder<T>
}
