/*
 * Int provider that returns 0 on every call.
 */
package com.pririlin.moco360.main.friend.view

internal object GiftGalleryZeroInt : () -> Int {
    override fun invoke(): Int = 0
}
