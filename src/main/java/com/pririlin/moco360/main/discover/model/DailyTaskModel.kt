/*
 * Holds daily free-call task state that Gson fills from snake_case JSON keys: an availability
 * flag, a free-call count, attempt and match progress as current/total pairs, reward amounts and
 * an expiry time. Keys missing from the JSON leave the defaults of false or zero. Completion is
 * derived from attempt progress only.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class DailyTaskModel : BaseModel() {
    @SerializedName("is_daily_free_call_available")
    var isDailyFreeCallAvailable = false

    @SerializedName("available_free_calls")
    var available = 0

    @SerializedName("free_calls_attempt_progress_current")
    var freeCallsAttemptProgressCurrent = 0

    @SerializedName("free_calls_attempt_progress_total")
    var freeCallsAttemptProgressTotal = 0

    @SerializedName("free_calls_match_progress_current")
    var freeCallsMatchProgressCurrent = 0

    @SerializedName("free_calls_match_progress_total")
    var freeCallsMatchProgressTotal = 0

    @SerializedName("daily_login_reward_amount")
    var dailyLoginRewardAmount = 0

    @SerializedName("free_calls_reward_amount")
    var freeCallsRewardAmount = 0

    @SerializedName("expire_time")
    var expireTime: Long = 0

    /**
     * Match progress plays no part here. With attempt progress 3 of 3 the result is true and with
     * 2 of 3 it is false; with both values at the default 0 it is also true.
     */
    val isDone: Boolean get() {
        return this.freeCallsAttemptProgressCurrent == this.freeCallsAttemptProgressTotal
    }
}
