/*
 * Dialog that only gives BaseDialog the new-version layout; it is marked deprecated in favour of
 * in-app updates.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import com.pririlin.moco360.R

@Deprecated(message = "Using the in-app update feature instead")
class NewVersionAvailableDialog(context: Context) : BaseDialog(context) {
    override fun getLayout(): Int {
        return R.layout.dialog_new_version_available
    }

    override fun initView() {

    }
}
