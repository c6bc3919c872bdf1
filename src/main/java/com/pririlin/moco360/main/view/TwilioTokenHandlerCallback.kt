/*
 * Marks every message it receives as handled by returning true, doing nothing else.
 */
package com.pririlin.moco360.main.view

import android.os.Handler
import android.os.Message

internal object TwilioTokenHandlerCallback : Handler.Callback {
    override fun handleMessage(message: Message?): Boolean {
        return true
    }

}
