/*
 * Gives the remote-config user interaction timeout, or 600000 (10 * 60 * 1000) when the remote
 * value is zero or negative.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.RemoteConfig

internal object UserInteractionTimeoutProvider : (() -> Long) {
    override fun invoke(): Long {
        val remoteTimeout = RemoteConfig.userInteractionTimeoutAsLong
        return if (remoteTimeout <= 0) {
            10 * 60 * 1000L
        } else {
            remoteTimeout
        }
    }
}
