/*
 * Supplier that returns the daily task's free-calls reward amount, read again on every call.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.DailyTaskModel
import kotlin.jvm.internal.Lambda

internal class VideoChatFragmentFreeCallsRewardAmount(
	private val dailyTask: DailyTaskModel,
) : Lambda<Int>(0), () -> Int {
	override fun invoke(): Int = dailyTask.freeCallsRewardAmount
}
