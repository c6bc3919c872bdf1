/*
 * Predicate that is true when the pair's second value equals Type.ONLINE; a null or non-Type
 * second value makes the cast throw.
 */
package com.pririlin.moco360.main.friend.view

import com.pririlin.moco360.chat.extention.Type
import kotlin.Pair

internal class IsOnlineChecker(
    private val pair: Pair<*, *>
) : () -> Boolean {
    override fun invoke(): Boolean = (pair.second as Type) == Type.ONLINE
}
