/*
 * Int provider that returns 8 on every call.
 */
package com.pririlin.moco360.main.friend.view

internal object FriendBlockedEightIntB : () -> Int {
    override fun invoke(): Int = 8
}
