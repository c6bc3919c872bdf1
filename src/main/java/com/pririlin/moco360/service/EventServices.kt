/*
 * Declares one Retrofit endpoint that fetches the daily free-call task for a given country and
 * timezone.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface EventServices {
    /**
     * The gain_free_female_call default is evaluated on every call, so it follows the current
     * RemoteConfig flag rather than a value fixed at class load.
     */
    @GET("/v1/engagement/free-call")
    fun getDailyTask(
        @Query("country") country: String,
        @Query("timezone") timezone: String,
        @Query("product") product: String = "pulse",
        @Query("category") category: String = "free_call_male",
        @Query("gain_free_female_call") gainFreeFemaleCall: Boolean = RemoteConfig.isFreeFemaleSectionEnabled
    ): Observable<ResponseModel<DailyTaskModel>>
}
