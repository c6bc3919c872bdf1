/*
 * Supplier that reads the daily task's free-calls match progress total at each invocation.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.DailyTaskModel
import kotlin.jvm.internal.Lambda

internal class VideoChatFragmentFreeCallsMatchTotal(
	private val dailyTask: DailyTaskModel,
) : Lambda<Int>(0), () -> Int {
	override fun invoke(): Int = dailyTask.freeCallsMatchProgressTotal
}
