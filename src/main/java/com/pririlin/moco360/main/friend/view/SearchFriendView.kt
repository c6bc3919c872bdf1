/*
 * Search bar for friends that turns typing into delayed search events. Each text change goes
 * through performSearch, which sets the clear icon's visibility, drops any pending message and
 * posts a new one a second later. The handler then calls onSearch or onClearSearch on the
 * listener, which must be set with setOnSearchEventListener or the events are lost. A minimum
 * length read from XML decides whether the text counts as a query.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class SearchFriendView : BaseView {
    var etSearch: EditText? = null
    var ivClear: ImageView? = null
    var tvDone: TextView? = null
    /**
     * Minimum text length sent as a query, read from the second styleable attribute; with the
     * default of 0, any non-empty text is searched.
     */
    private var mThreshold = 0
    /**
     * Built without a Looper, so messages run on the looper of the thread that creates the view. A
     * null or empty message text means clear, anything else is a query.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            val text = if (message.obj != null) message.obj.toString() else null
            if (TextUtils.isEmpty(text)) {
                mListener?.onClearSearch()
            } else {
                mListener?.onSearch(text!!)
            }
            return true
        }
    })

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SearchFriendView, 0, 0)
        var hint: String? = null
        try {
            hint = array.getString(0)
            mThreshold = array.getInt(1, 0)
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            array.recycle()

        }

        etSearch = v.findViewById(R.id.etSearch)
        etSearch?.hint = hint
        etSearch?.requestFocus()
        ivClear = v.findViewById(R.id.ivClear)
        tvDone = v.findViewById(R.id.tvDone)
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                performSearch(etSearch?.text, SEARCH_DELAY_MILLIS)
            }
        })
        // Clearing the text fires afterTextChanged, so the clear request also goes through the
        // same one-second delay.
        ivClear?.setOnClickListener { etSearch?.setText("") }
        tvDone?.setOnClickListener { mListener?.onDoneClick() }
    }

    override fun getLayout(): Int {
        return R.layout.view_search_friend
    }

    private var mListener: OnSearchEventListener? = null
    fun performSearch() {
        performSearch(etSearch?.text, SEARCH_DELAY_MILLIS)
    }

    /**
     * With mThreshold 3, "ab" leaves obj null, so the handler reports onClearSearch while the
     * clear icon stays visible; "abc" and longer send the text as a query.
     */
    private fun performSearch(s: Editable?, delayMillis: Long = 0) {
        val msg = Message()
        msg.what = 1
        val length = s?.length ?: 0
        if (length == 0) {
            msg.obj = null
            ivClear?.visibility = View.GONE
        } else if (length == mThreshold) {
            msg.obj = s?.toString()
            ivClear?.visibility = View.VISIBLE
        } else if (length > mThreshold) {
            msg.obj = s?.toString()
            ivClear?.visibility = View.VISIBLE
        } else {
            ivClear?.visibility = View.VISIBLE
        }

        // Removing every pending message first means fast typing yields a single event, one delay
        // after the last change.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendMessageDelayed(msg, delayMillis)
    }

    fun setOnSearchEventListener(listener: OnSearchEventListener) {
        mListener = listener
    }

    val constraint: String?
        get() = if (etSearch != null && etSearch!!.text != null) etSearch!!.text.toString() else null

    interface OnSearchEventListener {
        fun onSearch(search: String)
        fun onDoneClick()
        fun onClearSearch()
    }

    companion object {
        /**
         * Specify a number of milliseconds to delay after each change before starting the search
         * process.
         */
        private const val SEARCH_DELAY_MILLIS = 1000L
    }
}
