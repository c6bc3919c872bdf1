/*
 * When run, it sets only the layout's bottom padding and its gravity. Both values come from
 * suppliers that are called at run time, not at construction.
 */
package com.pririlin.moco360.main.discover.view

import android.widget.LinearLayout

class CorrectGiftAnimRunnable(
    private val layout: LinearLayout,
    private val paddingBottom: () -> Number,
    private val gravity: () -> Number,
    private val delayMillis: Long) : Runnable {

    override fun run() {
        // toInt truncates, so a supplier returning 12.7 gives a bottom padding of 12.
        layout.setPadding(0, 0, 0, paddingBottom().toInt())
        layout.gravity = gravity().toInt()
    }
}
