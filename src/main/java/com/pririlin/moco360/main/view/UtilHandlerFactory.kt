/*
 * Creates a new Handler for the calling thread's Looper on each call.
 */
package com.pririlin.moco360.main.view

import android.os.Handler

internal object UtilHandlerFactory : (() -> Handler) {
    override fun invoke(): Handler {
        return Handler()
    }
}
