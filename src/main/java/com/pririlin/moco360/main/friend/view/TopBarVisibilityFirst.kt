/*
 * Provider that returns the visibility value fixed at construction on every call.
 */
package com.pririlin.moco360.main.friend.view

internal class TopBarVisibilityFirst(
    private val visibility: Int
) : () -> Int {
    override fun invoke(): Int = visibility
}
