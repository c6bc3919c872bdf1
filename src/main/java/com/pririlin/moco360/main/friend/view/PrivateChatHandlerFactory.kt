/*
 * Factory that creates a new Handler, bound to the calling thread's Looper, on each call.
 */
package com.pririlin.moco360.main.friend.view

import android.os.Handler

internal object PrivateChatHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler()
}
