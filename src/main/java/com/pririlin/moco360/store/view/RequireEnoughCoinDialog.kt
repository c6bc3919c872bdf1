/*
 * Reuses RequirePremiumUserDialog's message, button label and go-to-store handling, but inflates
 * its own coin layout and adds a "not now" link that only dismisses. The class is marked
 * deprecated in favour of OutOfCoinDialog.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils

@Deprecated("Using [OutOfCoinDialog] instead")
class RequireEnoughCoinDialog : RequirePremiumUserDialog {

  constructor(
    context: Context,
    message: String,
    buttonTextRes: Int = R.string.lb_go_to_store,
    handleGoToStoreListener: View.OnClickListener? = null
  ) : super(context, message, buttonTextRes, handleGoToStoreListener)

  override fun getLayout(): Int {
    return R.layout.dialog_require_enough_coin
  }

  /**
   * super.initView runs first, so the message and store button are wired before the extra link is
   * set up.
   */
  override fun initView() {
    super.initView()

    StringUtils.applyHtmlToTextView(findViewById<TextView>(R.id.tvNotNow), context.getString(R.string.lb_not_now))
    findViewById<TextView>(R.id.tvNotNow)?.let { tvNotNow ->
      tvNotNow.setOnClickListener(View.OnClickListener {
        dismiss()
      })
    }
  }
}
