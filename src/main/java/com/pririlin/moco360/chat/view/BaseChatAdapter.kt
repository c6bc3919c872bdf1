/*
 * Adds chat-specific binding on top of the multi-type adapter. The adapter reports each row's
 * bubble position, and its view holders turn the generic bind call into one that also carries that
 * position and whether the message belongs to the current user. Subclasses supply
 * getDisplayItemType, isMyMessage and the extended onBind.
 */
package com.pririlin.moco360.chat.view

import android.view.View

import com.pririlin.moco360.base.view.BaseRVMultipleItemTypeAdapter
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter

abstract class BaseChatAdapter<T>(
    data: ArrayList<T>,
    isFilterEnable: Boolean = false
) : BaseRVMultipleItemTypeAdapter<T>(data, isFilterEnable) {

    abstract fun getDisplayItemType(position: Int): BackgroundItemMessageType

    abstract class ViewHolder<V : View, T, A : BaseChatAdapter<T>>(
        protected val mView: V,
        protected val mAdapter: A,
        protected val mMyId: String

    ) : BaseRecyclerViewAdapter.BaseViewHolder<T>(mView) {

        abstract fun isMyMessage(obj: T, myId: String): Boolean

        /**
         * Marked final so every holder gets both values the same way: the position comes from the
         * owning adapter, and ownership is decided with the mMyId fixed when the holder was built.
         */
        final override fun onBind(obj: T, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in T>?) {
            onBind(
                obj,
                position,
                listener,
                mAdapter.getDisplayItemType(position),
                isMyMessage(obj, mMyId)
            )
        }

        abstract fun onBind(
            obj: T,
            position: Int,
            listener: BaseRecyclerViewAdapter.OnItemClickListener<in T>?,
            backgroundItemType: BackgroundItemMessageType,
            isMyMessage: Boolean
        )

    }
}
