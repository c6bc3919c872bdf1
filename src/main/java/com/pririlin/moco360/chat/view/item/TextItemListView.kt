/*
 * Provides the base chat text bubble. onCreateView finds the top spacer, the main text, the
 * control row and the resend button. bind then sets alignment, text, colour and background,
 * calling each lambda once. Subclasses call super.onCreateView before adding their own views and
 * share these protected lateinit fields. Reading any of these fields before inflation throws.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pririlin.moco360.R

open class TextItemListView : MessageItemListView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Read-only access for callers; like the fields behind them, they throw if read before
     * onCreateView.
     */
    val topSpace: View get() = vTopSpace
    val controller: LinearLayout get() = lnControl

    /** True for the call items (ended or missed call) shown among the text messages. */
    open fun isMissedCallItem(): Boolean = false


    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_text_item_view
    }

    /** For binding views on the fly */
    override fun getRoot(): ViewGroup? = this

    /** For creating and setting listener immediately after inflated */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        vTopSpace = v.findViewById(R.id.vTopSpace)
        tvMain = v.findViewById(R.id.tvMain)
        lnControl = v.findViewById(R.id.lnControl)
        btnResend = v.findViewById(R.id.btnResend)
    }

    /** For binding with data */
    open fun bind(
            isMine: () -> Boolean,
            message: () -> String,
            textColor: () -> Int,
            backgroundResource: () -> Int
    ) {
        // Gravity on the control row moves its children: END for the user's own messages and START
        // for others.
        lnControl.gravity = if (isMine()) Gravity.END else Gravity.START
        tvMain.text = message()
        tvMain.setTextColor(textColor())
        tvMain.setBackgroundResource(backgroundResource())
    }

    protected lateinit var vTopSpace: View
    protected lateinit var tvMain: TextView
    protected lateinit var lnControl: LinearLayout
    protected lateinit var btnResend: Button

}
