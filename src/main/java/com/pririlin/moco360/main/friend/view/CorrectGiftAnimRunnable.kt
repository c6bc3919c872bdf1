/*
 * Runnable that sets the layout's bottom padding and gravity, reading both from their providers
 * each time it runs and truncating them to Int.
 */
package com.pririlin.moco360.main.friend.view

import android.widget.LinearLayout

internal class CorrectGiftAnimRunnable(
    private val layout: LinearLayout,
    private val paddingBottom: () -> Number,
    private val gravity: () -> Number,
    private val delayMillis: Long
) : Runnable {
    override fun run() {
        layout.setPadding(0, 0, 0, paddingBottom().toInt())
        layout.gravity = gravity().toInt()
    }
}
