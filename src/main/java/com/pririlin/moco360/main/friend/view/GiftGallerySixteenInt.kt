/*
 * Int provider that returns 16 on every call.
 */
package com.pririlin.moco360.main.friend.view

internal object GiftGallerySixteenInt : () -> Int {
    override fun invoke(): Int = 16
}
