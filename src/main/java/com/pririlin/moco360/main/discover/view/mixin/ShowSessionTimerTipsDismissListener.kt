/*
 * Turns a no-argument callback into a dialog dismiss listener: each dismissal calls onFinish,
 * whatever dialog is passed, null included.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.DialogInterface

internal class ShowSessionTimerTipsDismissListener(
    private val onFinish: () -> Unit
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        onFinish()
    }
}
