/*
 * Declares the Retrofit endpoints that read the user's bag filtered by gift type and set a gift
 * effect, each emitting through an RxJava Observable.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.bag.model.BagModel
import com.pririlin.moco360.base.model.ResponseModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface BagServices {

    /**
     * Each list entry becomes its own type_of_gift parameter, so a list of a and b sends
     * type_of_gift=a&type_of_gift=b.
     */
    @GET("/v1/engagement/user/bag")
    fun getBag(@Query("type_of_gift") typeOfGift: ArrayList<String>): Observable<ResponseModel<BagModel>>

    @Headers("Content-Type: application/json")
    @POST("/v1/engagement/gift/set_effect")
    fun setEffect(@Body params: RequestBody): Observable<ResponseModel<Boolean>>

}
