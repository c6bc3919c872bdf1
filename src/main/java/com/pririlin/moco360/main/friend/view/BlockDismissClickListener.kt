/*
 * Click handler that only closes the given confirm dialog and starts no other action.
 */
package com.pririlin.moco360.main.friend.view

import android.view.View
import com.pririlin.moco360.base.view.ConfirmDialog

internal class BlockDismissClickListener(
    private val dialog: ConfirmDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
