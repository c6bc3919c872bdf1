/*
 * Declares the Retrofit endpoints for store products and for purchase verification. The
 * subscription and coin-package verify paths each appear twice: once as an Observable for Rx
 * chains and once as a Call that can run with execute() on the caller's thread. Both forms of each
 * pair must keep the same path.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface StoreServices {
     @GET("pulse/v1/product/{productId}")
    fun getInternalProduct(@Path("productId") productId: Long): Observable<ResponseModel<InternalProductModel>>

     @GET("pulse/v1/coin-package")
    fun getOneTimeProduct(): Observable<ResponseModel<ArrayList<OneTimeProductModel>>>

     /**
      * The leading slash makes this path resolve against the host root, unlike the pulse/ paths
      * beside it.
      */
     @GET("/v1/engagement/subscription")
    fun getSubscription(): Observable<ResponseModel<ArrayList<SubscriptionProductModel>>>

     /**
      * Takes a full URL that replaces the base URL and returns the raw body for the caller to
      * parse.
      */
     @GET
    fun getExchangeRate(@Url fileUrl: String): Call<ResponseBody>

     @POST("pulse/v1/subscription/verify-iap")
    fun verifySubscriptionProduct(@Body params: RequestBody): Observable<BaseResponseModel>

     @POST("pulse/v1/subscription/verify-iap")
    fun verifySubscriptionProductRequest(@Body params: RequestBody): Call<BaseResponseModel>

     /**
      * This path exists only in the Call form.
      */
     @POST("pulse/v1/iap/verify")
    fun verifyProductRequest(@Body params: RequestBody): Call<BaseResponseModel>

     @POST("pulse/v1/coin-package/verify-iap")
    fun verifyOneTimeProduct(@Body params: RequestBody): Observable<BaseResponseModel>

    @POST("pulse/v1/coin-package/verify-iap")
    fun verifyOneTimeProductRequest(@Body params: RequestBody): Call<BaseResponseModel>
}
