/*
 * Dialog that shows the dialog_confirm layout and sets its message from a string resource or a
 * plain string.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.pririlin.moco360.R

open class ConfirmDialog(context: Context) : BaseDialog(context) {

    override fun getLayout(): Int = R.layout.dialog_confirm

    override fun initView() {

    }

    fun setMessage(@StringRes id: Int) {
        setMessage(context.getString(id))
    }

    /**
     * The !! throws when no tvMessage view is found in the dialog's current content.
     */
    fun setMessage(message: String) {
        val tvMessage = findViewById<TextView>(R.id.tvMessage)!!
        tvMessage.text = message
    }
}
