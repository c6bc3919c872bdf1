/*
 * Declares the Retrofit endpoints that list gift categories, read recommended gifts for a called
 * user, and send or buy a gift.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.discover.model.GiftCategoryModel
import com.pririlin.moco360.main.discover.model.GiftModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GiftServices {
    /**
     * The fixed product=pulse stays in the path and the list adds one type_of_gift per entry, so
     * the default gives ?product=pulse&type_of_gift=entrance_effect&type_of_gift=gift_item.
     */
    @GET("/v1/engagement/gift?product=pulse")
    fun getGiftCategoryList(
        @Query("type_of_gift") typeOfGift: ArrayList<String> = arrayListOf(
            "entrance_effect",
            "gift_item"
        )
    ): Observable<ResponseModel<ArrayList<GiftCategoryModel>>>

    @GET("/v1/pulse/gift/recommend")
    fun getPopularGift(@Query("called_user_id") participantId: Long): Observable<ResponseModel<ArrayList<GiftModel>>>

    /**
     * No Content-Type header is declared here or on buyGift, so the media type of the RequestBody
     * passed in is sent as it is.
     */
    @POST("/v1/engagement/gift/send")
    fun sendGift(@Body params: RequestBody): Observable<BaseResponseModel>

    @POST("/v1/engagement/gift/buy")
    fun buyGift(@Body params: RequestBody): Observable<ResponseModel<Boolean>>
}
