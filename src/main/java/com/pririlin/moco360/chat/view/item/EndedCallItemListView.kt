/*
 * Renders an ended-call chat row on top of TextItemListView with its own layout. onCreateView runs
 * the parent's setup first, then binds a toggle, a detail panel, its text fields and a call-back
 * button. Tapping the toggle hides the toggle and the main text, shows the panel and notifies the
 * optional listener; tapping call-back only notifies the listener.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pririlin.moco360.R

class EndedCallItemListView : TextItemListView {

    interface OnActionClickListener {
        fun onViewMoreClick()
        fun onCallClick()
    }

    private var mListener: OnActionClickListener? = null

    private lateinit var tvView: TextView

    private lateinit var tvMessage: TextView
    private lateinit var tvDuration: TextView
    private lateinit var tvCallBack: TextView
    private lateinit var lnDetail: ConstraintLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)

        tvView = v.findViewById(R.id.tvView)
        // The lambda reads lnDetail only at click time, after the lookup below has set it; nothing
        // here shows the toggle or the main text again once they are hidden.
        tvView.setOnClickListener {
            it.visibility = View.GONE
            tvMain.visibility = View.GONE
            lnDetail.visibility = View.VISIBLE
            mListener?.onViewMoreClick()
        }

        lnDetail = v.findViewById(R.id.lnDetail)
        tvMessage = v.findViewById(R.id.tvMessage)
        tvDuration = v.findViewById(R.id.tvDuration)
        tvCallBack = v.findViewById(R.id.tvCallBack)
        tvCallBack.setOnClickListener {
            mListener?.onCallClick()
        }
    }

    override fun getLayout(): Int {
        return R.layout.view_ended_call_item_view
    }

    override fun isMissedCallItem(): Boolean {
        return true
    }

    fun setOnActionClickListener(listener: OnActionClickListener?) {
        mListener = listener
    }
}
