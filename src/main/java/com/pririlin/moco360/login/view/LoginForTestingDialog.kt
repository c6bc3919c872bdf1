/*
 * A cancelable dialog that takes a numeric user id and a server URL (the URL field starts filled
 * in) and passes them to an optional listener when the button is pressed. The click handler parses
 * and checks both values. Bad input shows a separate error dialog, and this dialog stays open.
 */
package com.pririlin.moco360.login.view

import android.content.Context
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.base.view.ConfirmDialog
import kotlinx.android.synthetic.main.dialog_login_for_testing.*

class LoginForTestingDialog(
    private val mContext: Context,
    private val mListener: OnLoginClickListener? = null
) :
    BaseDialog(mContext) {
    override fun initView() {
        setCancelable(true)
        etUrl?.setText("https://api.example/")
        btnLoginForTesting?.setOnClickListener {
            try {
                // toLong throws NumberFormatException on empty or non-numeric text such as "" or
                // "12a", and the catch below turns that into the error dialog.
                val userId = etUserId?.text?.toString()?.toLong() ?: throw NullPointerException()
                val url = etUrl?.text?.toString() ?: throw NullPointerException()
                // An id of "0" or "-5" parses but fails this check. When the id is valid and the
                // listener is null, nothing happens.
                if (userId > 0 && !TextUtils.isEmpty(url)) {
                    mListener?.onLoginClick(userId, url)
                } else {
                    showErrorDialog()
                }
                // The keyboard is hidden in both branches above, but not when an exception skips
                // to the catch.
                if (currentFocus != null) {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        currentFocus!!.windowToken, 0
                    )
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                showErrorDialog()
            }
        }
    }

    // The OK button dismisses only the error dialog, so the user can correct the fields and try
    // again.
    private fun showErrorDialog() {
        val dialog = ConfirmDialog(mContext)
        dialog.show()
        dialog.setMessage("Invalid UserID or URL")
        dialog.setPositiveButton({
            dialog.dismiss()
        }, R.string.lb_ok)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_login_for_testing
    }

    // Callers receive only ids above zero and non-empty URLs.
    interface OnLoginClickListener {
        fun onLoginClick(userId: Long, url: String)
    }
}
