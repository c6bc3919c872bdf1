/*
 * Shows user-facing messages as snackbars, a fixed-height bottom connectivity snackbar, toasts and
 * error dialogs. showErrorMessage sends a non-null Error through showHandleError to the urgent or
 * common dialog path, and otherwise falls back to a snackbar with a default string resource. Both
 * dialog paths share the single mConfirmDialog field. While one dialog is showing, any further
 * error dialog is skipped, and the field is cleared when its OK button is pressed.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.DisableSwipeBehavior

object MessageUtils {
    /**
     * Holds the one ConfirmDialog opened by the error paths; it is null when none has been opened
     * or after its OK handler runs.
     */
    private var mConfirmDialog: ConfirmDialog? = null

    fun showSnackbar(view: View?, resId: Int,
                     duration: Int = Snackbar.LENGTH_SHORT,
                     listener: View.OnClickListener? = null,
                     actionNameResId: Int = 0) {
        // Only a CoordinatorLayout gets a snackbar from a resource id; any other view, including
        // null, shows nothing, unlike the String overload, which accepts any non-null view.
        if (view is CoordinatorLayout) {
            val snackbar = Snackbar.make(view, resId, duration)
            // The action is added only when both a nonzero label resource and a listener are
            // given; one without the other is silently ignored.
            if (actionNameResId != 0 && listener != null) {
                snackbar.setAction(actionNameResId, listener)
            }
            snackbar.show()
        }
    }

    fun showSnackbar(view: View?, message: String,
                     duration: Int = Snackbar.LENGTH_SHORT,
                     listener: View.OnClickListener? = null,
                     actionNameResId: Int = 0) {
        if (view == null) {
            return
        }

        val snackbar = Snackbar.make(view, message, duration)
        if (actionNameResId != 0 && listener != null) {
            snackbar.setAction(actionNameResId, listener)
        }
        snackbar.show()
    }

    fun showConnectivitySnackbar(view: View?, message: String,
                                 duration: Int = Snackbar.LENGTH_SHORT): Snackbar? {
        if (view == null) {
            return null
        }

        val snackbar = Snackbar.make(view, message, duration)
        snackbar.behavior = DisableSwipeBehavior()
        val connectivitySnackbarHeight =
            view.context.resources.getDimensionPixelSize(R.dimen.connectivity_snackbar_height)
        // The bar spans the full width and takes its height from the connectivity_snackbar_height
        // dimension, with bottom gravity.
        val layoutParams = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            connectivitySnackbarHeight
        )
        layoutParams.gravity = Gravity.BOTTOM
        snackbar.view.layoutParams = layoutParams

        // Hide the default text and show the custom layout instead
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        // INVISIBLE rather than GONE keeps the default text's layout space while hiding it.
        textView?.visibility = View.INVISIBLE

        val customView = LayoutInflater.from(view.context)
            .inflate(R.layout.view_snackbar_text, null)
        val tvText = customView.findViewById<TextView?>(R.id.tv_text)
        tvText?.text = message

        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        // Padding is cleared so the inflated layout fills the bar, and it is inserted at index 0,
        // ahead of the default children.
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.addView(customView, 0)
        snackbar.show()

        // Returns null only when view is null.
        return snackbar
    }

    /**
     * A non-null error takes precedence; defaultMessage and actionNameResId are used only when
     * error is null, while listener reaches either path.
     */
    fun showErrorMessage(context: Context, view: View?, error: Error?, defaultMessage: Int,
                         listener: View.OnClickListener? = null, actionNameResId: Int = 0) {
        if (error != null) {
            showHandleError(context, error, listener)
        } else {
            showSnackbar(view, defaultMessage, listener = listener,
                actionNameResId = actionNameResId)
        }
    }

    private fun showUrgentError(context: Context, error: Error, listener: View.OnClickListener? = null) {
        // If a dialog is already showing, this error is dropped, not queued.
        if (mConfirmDialog != null && mConfirmDialog!!.isShowing) {
            return
        }

        // An urgent error without a message shows nothing and leaves mConfirmDialog unchanged.
        val message = error.message ?: return
        mConfirmDialog = ConfirmDialog(context)

        mConfirmDialog?.let {
            it.show()
            it.setMessage(message)
            // The caller's listener runs first, then the dialog is dismissed and the field cleared
            // so a later error can open a new dialog.
            it.setPositiveButton(View.OnClickListener { v ->
                listener?.onClick(v)
                mConfirmDialog?.dismiss()
                mConfirmDialog = null
            }, R.string.lb_ok)
        }
    }

    private fun showCommonError(context: Context, error: Error, listener: View.OnClickListener? = null) {
        if (mConfirmDialog != null && mConfirmDialog!!.isShowing) {
            return
        }

        var message: String? = null
        // The searching and in-call codes use local strings; other codes fall back to the error's
        // own message.
        when (error.code) {
            Error.VIDEO_CHAT_SEARCHING -> message =
                context.getString(R.string.msg_error_video_chat_searching)
            Error.VIDEO_CHAT_IN_CALL -> message =
                context.getString(R.string.msg_error_video_chat_in_call)
        }

        if (message == null) {
            message = error.message
        }

        // With neither a mapped code nor error.message, no dialog appears; for example, code
        // VIDEO_CHAT_IN_CALL with a null message still shows the local in-call string.
        message ?: return

        mConfirmDialog = ConfirmDialog(context)
        mConfirmDialog?.let {
            it.show()
            it.setMessage(message)
            it.setPositiveButton(View.OnClickListener { v ->
                listener?.onClick(v)
                it.dismiss()
                mConfirmDialog = null
            }, R.string.lb_ok)
        }
    }

    private fun showHandleError(context: Context, error: Error, listener: View.OnClickListener? = null) {
        // Both paths share the same already-showing guard; they differ only in how the message
        // text is chosen.
        if (error.isUrgent) {
            showUrgentError(context, error, listener)
        } else {
            showCommonError(context, error, listener)
        }
    }

    fun showCenterToast(view: View?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
        // The given view becomes the toast's entire content, shown at the gravity with zero
        // offsets using the application context.
        view ?: return

        val toast = Toast(view.context.applicationContext)
        toast.view = view
        toast.duration = duration
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    fun showToast(context: Context?, message: String, length: Int = Toast.LENGTH_SHORT) {
        // A null context shows nothing.
        context?.let {
            Toast.makeText(it, message, length).show()
        }
    }
}
