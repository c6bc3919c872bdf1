/*
 * Supplies the constant countdown value 10 on every call.
 */
package com.pririlin.moco360.main.discover.view

internal object VideoChatFragmentUserNotInteractionCountDown : () -> Int {
    override fun invoke(): Int = 10
}
