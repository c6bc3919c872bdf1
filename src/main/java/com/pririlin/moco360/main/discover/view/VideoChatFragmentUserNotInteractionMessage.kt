/*
 * Supplies the string resource id for the user-not-interacting message on every call.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.R

internal object VideoChatFragmentUserNotInteractionMessage : () -> Int {
    override fun invoke(): Int = R.string.msg_user_not_interact_with_app
}
