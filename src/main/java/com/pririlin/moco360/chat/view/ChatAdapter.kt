/*
 * Drives a RecyclerView of chat messages. Each entry's message type picks a view holder, and in
 * private chats consecutive messages from one user are marked FIRST, MIDDLE or LAST so their
 * bubbles join. Holders receive this adapter and the current user's id, and read the bubble
 * position back from it while binding. Accept-friend and send-gift actions are forwarded to a
 * single registered listener. A trailing loading row is added and removed through isLoading, and a
 * scroll listener asks for older messages near the end of the list while isLoading is false; list
 * changes run under mLock.
 */
package com.pririlin.moco360.chat.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.model.LoadingModel
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.holder.EndedCallViewHolder
import com.pririlin.moco360.chat.view.holder.GiftNotificationViewHolder
import com.pririlin.moco360.chat.view.holder.ImageViewHolder
import com.pririlin.moco360.chat.view.holder.LinkViewHolder
import com.pririlin.moco360.chat.view.holder.LoadingViewHolder
import com.pririlin.moco360.chat.view.holder.MissedCallViewHolder
import com.pririlin.moco360.chat.view.holder.PrivateGiftNotificationViewHolder
import com.pririlin.moco360.chat.view.holder.PrivateSuggestionRequestGiftViewHolder
import com.pririlin.moco360.chat.view.holder.SingleTextViewHolder
import com.pririlin.moco360.chat.view.holder.SuggestionAddFriendViewHolder
import com.pririlin.moco360.chat.view.holder.SuggestionRequestGiftViewHolder
import com.pririlin.moco360.chat.view.holder.SuggestionTextViewHolder
import com.pririlin.moco360.chat.view.holder.TextViewHolder
import com.pririlin.moco360.chat.view.holder.VideoViewHolder
import com.pririlin.moco360.chat.view.item.EndedCallItemListView
import com.pririlin.moco360.chat.view.item.GiftNotificationView
import com.pririlin.moco360.chat.view.item.ImageItemListView
import com.pririlin.moco360.chat.view.item.LinkItemListView
import com.pririlin.moco360.chat.view.item.LoadingItemView
import com.pririlin.moco360.chat.view.item.MissedCallItemListView
import com.pririlin.moco360.chat.view.item.PrivateGiftNotificationView
import com.pririlin.moco360.chat.view.item.PrivateSuggestionRequestGiftItemListView
import com.pririlin.moco360.chat.view.item.SingleTextItemListView
import com.pririlin.moco360.chat.view.item.SuggestionAddFriendItemListView
import com.pririlin.moco360.chat.view.item.SuggestionRequestGiftItemListView
import com.pririlin.moco360.chat.view.item.SuggestionTextItemListView
import com.pririlin.moco360.chat.view.item.TextItemListView
import com.pririlin.moco360.chat.view.item.VideoItemListView

import java.util.Date

import sdk.chat.core.dao.Message

/**
 * messageList becomes the adapter's data, and mMyId is handed to every view holder. mWhere decides
 * whether rows are grouped, and only Location.PRIVATE enables grouping.
 */
class ChatAdapter(
    messageList: ArrayList<OnMessageModelListener<Message>>,
    private val mMyId: String,
    private val mWhere: Location = Location.DISCOVER
) : BaseChatAdapter<OnMessageModelListener<Message>>(messageList) {

    /**
     * Setting true appends a LoadingModel row. Setting false removes the last row only if it is a
     * LoadingModel, so false with no loading row at the end changes nothing. The load-more scroll
     * listener reads this flag so it does not ask again while a load is pending.
     */
    var isLoading: Boolean = false
        set(value) {
            // The flag is stored before the lock is taken, so a reader can see the new value just
            // before the row is actually added or removed.
            field = value
            synchronized(mLock) {
                if (value) {
                    add(LoadingModel(), true)
                    // The insert is reported at data.lastIndex, which is correct only if add
                    // placed the LoadingModel at the end of data.
                    notifyItemInserted(data.lastIndex)
                } else {
                    data.apply {
                        val lastIndex = lastIndex
                        if (lastIndex >= 0 && get(lastIndex) is LoadingModel) {
                            // Qualified with this@ChatAdapter because inside data.apply an
                            // unqualified removeAt would bind to the ArrayList's own removeAt
                            // instead of the adapter's.
                            this@ChatAdapter.removeAt(lastIndex)
                            notifyItemRemoved(lastIndex)
                        }
                    }
                }
            }
        }

    var loadMoreDate: Date? = null

    override fun getItemViewType(position: Int): Int {
        // A missing item, or an item with no itemMessageType, falls back to the SUGGESTION_TEXT
        // view type, so getViewHolder then builds a SuggestionTextViewHolder for it.
        return getDataAt(position)?.itemMessageType?.value ?: ItemMessageType.SUGGESTION_TEXT.value
    }

    // Groups consecutive non-event messages of the same user so their bubbles join up.
    override fun getDisplayItemType(position: Int): BackgroundItemMessageType {
        // Any location other than PRIVATE, including the default DISCOVER, gives every row NORMAL.
        when (mWhere) {
            Location.PRIVATE -> {
                val item = getDataAt(position)
                val previousItem = getPreviousItemData(position)
                val nextItem = getNextItemData(position)
                // Rows with a null or empty userId are never grouped, whatever their neighbours
                // are.
                if (item?.userId.isNullOrEmpty()) {
                    return BackgroundItemMessageType.NORMAL
                } else if (item?.userId == previousItem?.userId && previousItem?.itemMessageType?.isNotEvent == true) {
                    if (item?.userId == nextItem?.userId && nextItem?.itemMessageType?.isNotEvent == true) {
                        return BackgroundItemMessageType.MIDDLE
                    } else {
                        return BackgroundItemMessageType.FIRST
                    }
                } else {
                    if (item?.userId == nextItem?.userId && nextItem?.itemMessageType?.isNotEvent == true) {
                        return BackgroundItemMessageType.LAST
                    } else {
                        return BackgroundItemMessageType.NORMAL
                    }
                }

            }
            else -> return BackgroundItemMessageType.NORMAL
        }
    }

    /**
     * Each branch builds a fresh item view that is as wide as the parent and as tall as its
     * content. It passes this adapter and mMyId, so the holder's onBind can call
     * getDisplayItemType and isMyMessage.
     */
    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewAdapter.BaseViewHolder<OnMessageModelListener<Message>> {
        // Each ItemMessageType value maps to exactly one holder and view pair, matched against the
        // value getItemViewType returned for the row.
        when (viewType) {
            ItemMessageType.GIFT_NOTIFICATION.value -> {
                return GiftNotificationViewHolder(GiftNotificationView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.SUGGESTION_TEXT.value -> {
                return SuggestionTextViewHolder(SuggestionTextItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.SUGGESTION_ACCEPT_FRIEND.value -> {
                return SuggestionAddFriendViewHolder(
                    SuggestionAddFriendItemListView(parent.context).apply {
                        layoutParams = AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }, this, mMyId)
            }
            ItemMessageType.SUGGESTION_REQUEST_GIFT.value -> {
                return SuggestionRequestGiftViewHolder(
                    SuggestionRequestGiftItemListView(parent.context).apply {
                        layoutParams = AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }, this, mMyId)
            }
            ItemMessageType.SINGLE_TEXT.value -> {
                return SingleTextViewHolder(SingleTextItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.PRIVATE_GIFT_NOTIFICATION.value -> {
                return PrivateGiftNotificationViewHolder(
                    PrivateGiftNotificationView(parent.context).apply {
                        layoutParams = AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }, this, mMyId)
            }
            ItemMessageType.LINK.value -> {
                return LinkViewHolder(LinkItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.IMAGE.value -> {
                return ImageViewHolder(ImageItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.VIDEO.value -> {
                return VideoViewHolder(VideoItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.EVENT_MISSED_CALL.value -> {
                return MissedCallViewHolder(MissedCallItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.EVENT_ENDED_CALL.value -> {
                return EndedCallViewHolder(EndedCallItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.LOADING.value -> {
                return LoadingViewHolder(LoadingItemView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
            ItemMessageType.PRIVATE_SUGGESTION_REQUEST_GIFT.value -> {
                return PrivateSuggestionRequestGiftViewHolder(
                    PrivateSuggestionRequestGiftItemListView(parent.context).apply {
                        layoutParams = AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }, this, mMyId)
            }
            else -> {
                // Any view type not matched above, including unknown values, is drawn with a plain
                // TextViewHolder.
                return TextViewHolder(TextItemListView(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }, this, mMyId)
            }
        }
    }

    /**
     * This and onSendGift forward the row's model and adapter position to the listener set by
     * setOnChatAdapterListener; with no listener set, the call is dropped.
     */
    fun onAcceptFriend(model: OnMessageModelListener<Message>, position: Int) {
        mListener?.onAcceptFriend(model, position)
    }

    fun onSendGift(model: OnMessageModelListener<Message>, position: Int) {
        mListener?.onSendGift(model, position)
    }

    interface OnChatAdapterListener {
        fun onAcceptFriend(model: OnMessageModelListener<Message>, position: Int)
        fun onSendGift(model: OnMessageModelListener<Message>, position: Int)
    }

    /**
     * Only one listener is held, and each setOnChatAdapterListener call replaces the previous one.
     */
    private var mListener: OnChatAdapterListener? = null

    fun setOnChatAdapterListener(listener: OnChatAdapterListener) {
        mListener = listener
    }

    /**
     * The type is supplied as a lambda and evaluated once, before the lock is taken. Every row of
     * that type is then removed from data in one pass.
     */
    fun removeByMessageType(itemMessageType: () -> ItemMessageType, shouldRefresh: Boolean = true) {
        val type = itemMessageType()
        synchronized(mLock) {
            // Rows are removed directly from data rather than through removeAt, so no per-item
            // change notification is sent here.
            data.removeAll { it.itemMessageType == type }
            // With shouldRefresh set to false, the RecyclerView stays out of sync until the caller
            // notifies it. When true, the whole list is redrawn even if nothing was removed.
            if (shouldRefresh) {
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Number of rows from the end at which loading more begins. With 30 items, the request
         * fires once the last visible position reaches 28.
         */
        private const val LOAD_MORE_THRESHOLD = 2
    }

    /**
     * Each call adds another scroll listener to rv without removing earlier ones. Because
     * onScrolled fires on every scroll step, onLoadMore runs again on each step near the end until
     * isLoading becomes true.
     */
    fun setOnLoadMoreListener(
        rv: RecyclerView,
        isReverseChatBoxLayout: Boolean,
        onLoadMore: () -> Unit
    ) {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loading more is tried only for the reverse chat layout, and only once data holds
                // at least 25 rows. Layout managers that are not a LinearLayoutManager or one of
                // its subclasses are ignored.
                if (isReverseChatBoxLayout && data.size >= 25) {
                    rv.layoutManager?.let { layoutManager ->
                        when (layoutManager) {
                            is LinearLayoutManager -> {
                                val totalItemCount = layoutManager.itemCount
                                val lastVisibleItemPosition =
                                    layoutManager.findLastVisibleItemPosition()

                                // The check fires when the last visible position is within
                                // LOAD_MORE_THRESHOLD of the item count. dy is not checked, so
                                // scrolling in either direction can trigger it.
                                if (!isLoading && lastVisibleItemPosition >= totalItemCount - LOAD_MORE_THRESHOLD) {
                                    onLoadMore()
                                }

                            }
                        }
                    }
                }
            }
        })
    }
}
