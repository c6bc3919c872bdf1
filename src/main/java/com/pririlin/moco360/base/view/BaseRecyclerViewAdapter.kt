package com.pririlin.moco360.base.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.text.Normalizer
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Base adapter to help to reduce the codes to create a new adapter
 */
abstract class BaseRecyclerViewAdapter<T, VH : BaseRecyclerViewAdapter.BaseViewHolder<T>>(
    /**
     * List of item data that is bound to view.
     */
    private val mData: ArrayList<T>,

    /**
     * Whether filtering is enabled
     */
    private val mIsFilterEnable: Boolean = false
) :
    RecyclerView.Adapter<VH>(), Filterable {

    /**
     * Pages load only while this is greater than 0, so 0 or a negative value stops paging.
     */
    private var mCursor: Long = 0
    /**
     * Set to true just before onLoadMore and cleared only by markAsPageLoaded; no further page is
     * requested in between.
     */
    private var mIsLoading: Boolean = false

    /**
     * Click listener. Only support a single listener
     */
    protected var mOnItemClickListener: OnItemClickListener<in T>? = null
    private var mOnLoadMoreListener: OnLoadMoreListener? = null

    /**
     * Guards mData and mDataTemp. It is protected so subclasses can take the same lock.
     */
    protected val mLock = Any()
    /**
     * Unfiltered copy of the items, filled only when filtering is enabled. The filter reads from
     * it and publishResults overwrites mData.
     */
    private val mDataTemp: ArrayList<T> = arrayListOf()
    /**
     * NFD splits an accented letter into a base letter plus combining marks; this pattern matches
     * those marks so they can be removed.
     */
    private val mPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")

    init {
        // Seeds the unfiltered copy with the initial items.
        if (mIsFilterEnable) mDataTemp.addAll(mData)
    }

    /**
     * Create new viewholder
     * @param parent: parent view for new viewholder
     * @param viewType: viewholder type
     * @return new viewholder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        return getViewHolder(inflater, parent)
    }

    /**
     * Get total items are managed by this Adapter
     */
    override fun getItemCount() = synchronized(mLock) { mData.size }

    /**
     * Bind item data to viewholder
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        // An out-of-range position, or a null item, throws instead of binding.
        getDataAt(position)?.run {
            holder.onBind(this, position, mOnItemClickListener)
        } ?: throw NullPointerException()
    }

    /**
     * Create new viewholder
     * @param inflater: object to inflate new viewholder in this method
     * @return new viewholder
     */
    abstract fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH

    /**
     * Set callback to be invoked when an item viewholder in this adapter has been click.
     *
     * @param listener The callback that will be invoked.
     */
    fun setOnItemClickListener(listener: OnItemClickListener<in T>?) {
        mOnItemClickListener = listener
    }

    /**
     * Append more data to adapter view.
     * @param data: list of new data to add
     * @param shouldRefresh: true if want to call #notifyDataSetChanged() method
     */
    fun appendData(data: ArrayList<T>, shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            mData.addAll(data)
            if (mIsFilterEnable) mDataTemp.addAll(data)
            if (shouldRefresh) notifyDataSetChanged()
        }
    }

    /**
     * Insert more data to adapter view.
     * @param data: list of new data to add
     * @param shouldRefresh: true if want to call #notifyItemRangeInserted(positionStart, itemCount) method
     */
    fun appendDataFront(data: ArrayList<T>, shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            // New items go ahead of the existing ones, and are reported as inserted at positions 0
            // to data.size - 1.
            mData.addAll(0, data)
            if (mIsFilterEnable) mDataTemp.addAll(0, data)
            if (shouldRefresh) notifyItemRangeInserted(0, data.size)
        }
    }

    /**
     * Add more item data to adapter view.
     * @param data: new item data
     * @param shouldRefresh: true if want to call #notifyDataSetChanged() method
     */
    fun add(data: T, shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            mData.add(data)
            if (mIsFilterEnable) mDataTemp.add(data)
            if (shouldRefresh) notifyDataSetChanged()
        }
    }

    /**
     * Add more item data to adapter view.
     * @param index: position for adding
     * @param data: new item data
     * @param shouldRefresh: true if want to call #notifyDataSetChanged() method
     */
    fun add(index: Int, data: T, shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            mData.add(index, data)
            if (mIsFilterEnable) mDataTemp.add(index, data)
            if (shouldRefresh) notifyDataSetChanged()
        }
    }

    /**
     * Reset list of item data for adapter view.
     * @param data: new list of data for adapter view
     * @param shouldRefresh: true if want to call #notifyDataSetChanged() method
     */
    fun setData(data: ArrayList<T>, shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            mData.clear()
            mData.addAll(data)
            if (mIsFilterEnable) {
                mDataTemp.clear()
                mDataTemp.addAll(data)
            }
            if (shouldRefresh) notifyDataSetChanged()
        }
    }

    /**
     * Get the whole list of data of this adapter.
     *
     */
    val data: ArrayList<T> get() {
        synchronized(mLock) {
            // Returns the live list, not a copy; changes made through it skip mDataTemp and send
            // no notification.
            return mData
        }
    }

    /**
     * Get item's data at position.
     *
     */
    fun getDataAt(position: Int): T? {
        synchronized(mLock) {
            // itemCount takes mLock again; JVM monitors are reentrant, so this cannot deadlock.
            val itemCount = itemCount
            if (position < 0 || position >= itemCount) return null
            return mData[position]
        }
    }

    /**
     * Get next item's data at position.
     * @param position: the position of current item
     */
    fun getNextItemData(position: Int) = getDataAt(position + 1)

    /**
     * Get previous item's data at position.
     * @param position: the position of current item
     */
    fun getPreviousItemData(position: Int) = getDataAt(position - 1)

    /**
     * Remove item data at position.
     * @param position: position at which want to remove item data
     */
    fun removeAt(position: Int) {
        synchronized(mLock) {
            // The position is in the shown list; the same item leaves the unfiltered copy. No
            // notification is sent, so the caller must notify the adapter.
            if (position in 0 until mData.size) mDataTemp.remove(mData.removeAt(position))
        }
    }

    fun removeAll(shouldRefresh: Boolean = false) {
        synchronized(mLock) {
            mData.clear()
            mDataTemp.clear()
            if (shouldRefresh) notifyDataSetChanged()
        }
    }

    /**
     * Remove all item data match given condition.
     */
    fun removeIf(predicate: (data: T) -> Boolean) {
        // Tests the shown items and, with filtering enabled, those that an active filter hides.
        synchronized(mLock) {
            val data = arrayListOf<T>()
            mData.forEach {
                if (!predicate(it)) {
                    data.add(it)
                }
            }
            val unfiltered = ArrayList(mDataTemp.filterNot(predicate))
            // setData re-enters mLock and always calls notifyDataSetChanged.
            setData(ArrayList(data), true)
            if (mIsFilterEnable) mDataTemp.apply { clear(); addAll(unfiltered) }
        }
    }

    /**
     * Set callback to be invoked when the list is scrolled near its end, to load more item data.
     * Callback will provide next page cursor.
     * More pages are loaded only while the cursor is greater than 0.
     *
     * @param recyclerView: list need to be scrolled for more items
     * @param listener: callback
     * @param cursor: pagination's next page cursor
     */
    fun setOnLoadMoreListener(
        recyclerView: RecyclerView,
        listener: OnLoadMoreListener,
        cursor: Long = 0
    ) {
        // Every call registers another scroll listener; all of them share the same listener and
        // cursor fields.
        mOnLoadMoreListener = listener
        mCursor = cursor
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!mIsLoading && null != mOnLoadMoreListener && mCursor > 0) {
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        val lastVisibleItemPosition = getLastVisiblePosition(layoutManager)
                        val totalItemCount = layoutManager.itemCount.toLong()
                        // With a threshold of 2 and 20 items, this fires once the last visible
                        // position is 18 or 19.
                        if (totalItemCount <= lastVisibleItemPosition + LOAD_MORE_THRESHOLD) {
                            // Marked as loading before the callback, so scroll events during the
                            // callback cannot request the same page twice.
                            setLoading(true)
                            mOnLoadMoreListener?.onLoadMore(mCursor)
                        }
                    }
                }
            }
        })
    }

    /**
     * Call after each page request finishes, whether it succeeded or failed; otherwise no later
     * page is ever requested.
     */
    fun markAsPageLoaded() {
        setLoading(false)
    }

    /**
     * Pass 0 or less once the last page has arrived to stop further loads.
     */
    fun updateCursor(cursor: Long) {
        mCursor = cursor
    }

    fun getCursor() = mCursor

    private fun getLastVisiblePosition(layoutManager: RecyclerView.LayoutManager): Int {
        return when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                // Passing null makes the layout manager allocate an array with one entry per span.
                val lastVisibleItemPositions =
                    layoutManager.findLastVisibleItemPositions(null)
                // get maximum value from positions array here.
                getLastVisiblePosition(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            else -> 0
        }
    }

    private fun getFirstVisiblePosition(layoutManager: RecyclerView.LayoutManager): Int {
        return when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions =
                    layoutManager.findFirstVisibleItemPositions(null)
                // get maximum value from positions array here.
                getLastVisiblePosition(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition()
            }
            else -> 0
        }
    }

    /**
     * Returns the largest entry, for example [4, 7, 5] gives 7. An empty array gives 0.
     */
    private fun getLastVisiblePosition(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    @Synchronized
    private fun setLoading(isLoading: Boolean) {
        this.mIsLoading = isLoading
    }

    /**
     * Returns null when filtering is disabled, so callers must handle a null filter.
     */
    override fun getFilter(): Filter? {
        return if (mIsFilterEnable) mFilter else null
    }

    /**
     * Support custom filtering logic for item data
     *
     * @param constraint: input text
     * @param itemData: item data need to be filtered
     *
     * @return true if itemData satisfies the filter, otherwise false
     */
    protected open fun isItemDataSatisfiedForFiltering(constraint: CharSequence?, itemData: T): Boolean {
        // By default every item passes, so filtering shows the full list until a subclass
        // overrides this.
        return true
    }

    abstract class BaseViewHolder<T>(mView: View) : RecyclerView.ViewHolder(mView) {
        abstract fun onBind(obj: T, position: Int, listener: OnItemClickListener<in T>?)
    }

    fun interface OnItemClickListener<in T> {
        fun onItemClick(view: View, obj: T, position: Int)
    }

    interface OnLoadMoreListener {
        fun onLoadMore(cursor: Long)
    }

    private val mFilter = object : Filter() {
        // Filter calls this off the main thread and then calls publishResults on the main thread.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val list = arrayListOf<T>()
            // A null or empty constraint restores the whole unfiltered list.
            if (TextUtils.isEmpty(constraint)) {
                list.addAll(mDataTemp)
            } else {
                mDataTemp.forEach {
                    if (isItemDataSatisfiedForFiltering(constraint.toString(), it)) {
                        list.add(it)
                    }
                }
            }

            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            synchronized(mLock) {
                mData.clear()
                // Unchecked cast; values is always the ArrayList built in performFiltering.
                mData.addAll(results?.values as ArrayList<T>)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * This method (normalize) is to an input String such as "Tiếng Việt"
     * into "Tieng Viet" without accent
     */
    protected fun normalize(str: CharSequence?): String {
        // Null and empty input both give an empty string.
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        // For example, "Tiếng Việt" becomes "Tieng Viet". Đ and đ have no NFD decomposition, so
        // they are replaced explicitly.
        return mPattern.matcher(nfdNormalizedString)
                .replaceAll("")
                .replace("Đ", "D")
                .replace("đ", "d")
    }

    companion object {

        /**
         * Support multiple pages pagination loading.
         * The threshold is using to decide when we need to load (call cursor callback) to query next page data
         */
        private const val LOAD_MORE_THRESHOLD = 2
    }
}
