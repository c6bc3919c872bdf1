/*
 * Tells the user that a premium feature needs an upgrade, using the message and button label given
 * to the constructor. Pressing the button runs the supplied listener, or opens
 * InAppProductActivity when none is given, and then always dismisses. show adds a cancel button
 * only when the label is left at its default.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseDialog

open class RequirePremiumUserDialog: BaseDialog {

  constructor(
    context: Context,
    mMessage: String,
    mButtonTextRes: Int = R.string.lb_go_to_store,
    mHandleGoToStoreListener: View.OnClickListener? = null
  ) : super(context) {
    this.mMessage = mMessage
    this.mButtonTextRes = mButtonTextRes
    this.mHandleGoToStoreListener = mHandleGoToStoreListener
  }

  /**
   * These vals are declared after the constructor but are assigned in its body, which Kotlin
   * allows for a secondary constructor.
   */
  private val mMessage: String
  private val mButtonTextRes: Int
  private val mHandleGoToStoreListener: View.OnClickListener?

  override fun getLayout(): Int {
    return R.layout.dialog_require_premium_user
  }

  override fun initView() {
    findViewById<TextView>(R.id.tvInfo)?.let { tvInfo ->
      tvInfo.text = mMessage
    }

    findViewById<Button>(R.id.btnGoToStore)?.let { btnGoToStore ->
      btnGoToStore.text = context.getString(mButtonTextRes)
      btnGoToStore.setOnClickListener { v ->

        if (mHandleGoToStoreListener != null) {
          mHandleGoToStoreListener.onClick(v)
        } else {
          InAppProductActivity.startActivity(context)
        }

        dismiss()
      }
    }
  }

  override fun show() {
    super.show()
    // The check compares resource ids, so passing any other label, such as
    // RequireEnoughCoinDialog's custom one, leaves out the cancel button.
    if (mButtonTextRes == R.string.lb_go_to_store) {
      setNegativeButton(
        View.OnClickListener { dismiss() },
        R.string.lb_cancel)
    }
  }
}
