/*
 * Returns the captured milestone's duration each time it is invoked; the milestone is never null.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftMilestoneModel

internal class VideoChatFragmentShowSessionTimerOutOfTimeInternal2(private val milestone: GiftMilestoneModel) :
    () -> Int {
    override fun invoke(): Int = milestone.duration
}
