/*
 * Declares the Retrofit endpoints that read regions and app settings as Observables and fetch any
 * absolute URL as a raw body through a Call.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.SettingModel
import com.pririlin.moco360.main.discover.model.RegionalModel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface SettingServices {
    @GET("pulse/v1/region")
    fun getRegional(): Observable<ResponseModel<ArrayList<RegionalModel>>>

    @GET("pulse/v1/settings")
    fun getSetting(): Observable<ResponseModel<SettingModel>>

    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
}
