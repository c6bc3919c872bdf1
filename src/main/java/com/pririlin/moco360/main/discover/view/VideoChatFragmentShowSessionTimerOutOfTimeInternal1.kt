/*
 * Returns the nullable gift captured at construction, unchanged, on every call.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftModel

internal class VideoChatFragmentShowSessionTimerOutOfTimeInternal1(private val gift: GiftModel?) :
    () -> GiftModel? {
    override fun invoke(): GiftModel? = gift
}
