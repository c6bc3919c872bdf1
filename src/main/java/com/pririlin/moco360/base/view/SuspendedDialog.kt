/*
 * Shows a suspension notice whose message depends on mSuspendedTo. Its button closes the dialog
 * and then runs the mOnUnderstand callback.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils

class SuspendedDialog(context: Context,
                      private val mSuspendedTo: Long,
                      private val mOnUnderstand: () -> Unit): BaseDialog(context) {

    override fun initView() {
        findViewById<TextView>(R.id.tvSuspendedTitle)?.text = context.getString(R.string.lb_suspended)
        // A value of zero or below selects the forever message. Any other value is turned into a
        // string and formatted with StringUtils.formatDate, using the suspended-time format.
        findViewById<HtmlTextView>(R.id.tvSuspendedMessage)?.text = if (mSuspendedTo <= 0) context.getString(R.string.msg_suspended_forever) else context.getString(R.string.msg_suspended, StringUtils.formatDate(mSuspendedTo.toString(), StringUtils.TimeFormat.SUSPENDED_TIME_FORMAT))

        findViewById<Button>(R.id.btnUnderstand)?.setOnClickListener {
            // Dismiss runs before the callback, so the callback runs with the dialog already
            // closed.
            dismiss()
            mOnUnderstand()
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_suspended
    }
}
