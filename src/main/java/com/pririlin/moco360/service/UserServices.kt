/*
 * Declares the Retrofit endpoints for the signed-in user's account, profile, blocking, friends,
 * offers, tokens and reports. Most methods return RxJava Observables that send their request when
 * subscribed. refreshApiToken, updateFirebaseToken and downloadFile return Calls, which can run
 * synchronously. The JSON methods rely on a static Content-Type header, which overrides the
 * RequestBody's own media type.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.PhotoModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.di.module.NetworkModule
import com.pririlin.moco360.login.model.ApiTokenModel
import com.pririlin.moco360.main.friend.model.BlockedUserListResponseModel
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.main.model.TwilioTokenModel
import com.pririlin.moco360.store.model.UserSubscriptionModel
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface UserServices {

    @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/active")
    fun activeUser(@Body params: RequestBody): Observable<BaseResponseModel>

    @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/block")
    fun blockedUser(@Body params: RequestBody): Observable<ResponseModel<BlockedUserModel>>

     @DELETE("pulse/v1/user/block/{blockedUserId}")
    fun deleteBlockedUser(
        @Path("blockedUserId") blockedUserId: Long
    ): Observable<BaseResponseModel>

     @DELETE("pulse/v1/user/friend/{friendRequestId}")
    fun deleteFriend(
        @Path("friendRequestId") friendRequestId: Long
    ): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "pulse/v1/user/friend", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteFriendByUserId(@Body params: RequestBody): Observable<BaseResponseModel>

     /**
      * Each list repeats its parameter, so statusList [1, 2] with typeList [3] sends
      * status=1&status=2&type=3.
      */
     @GET("pulse/v1/user/offer")
    fun getOfferList(
        @Query("status") statusList: List<Int>,
        @Query("type") typeList: List<Int>
    ): Observable<ResponseModel<ArrayList<OfferProductModel>>>

     @DELETE("pulse/v1/user/photo/{photoId}")
    fun deletePhoto(
        @Path("photoId") photoId: Long
    ): Observable<BaseResponseModel>

    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

     @GET("pulse/v1/user/block")
    fun getBlockedUsers(): Observable<BlockedUserListResponseModel>

     @GET("pulse/v1/user/offer/current")
    fun getSpecialOffer(): Observable<ResponseModel<OfferProductModel>>

    /**
     * This is a POST with no body parameter, so Retrofit sends an empty request body.
     */
    @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/twilio-access-token")
    fun getTwilioToken(): Observable<ResponseModel<TwilioTokenModel>>

     @GET("pulse/v1/user/me")
    fun getMyUserInfo(): Observable<ResponseModel<UserModel>>

     /**
      * getUserInfo and getUserModel send the same request and parse the same response type.
      */
     @GET("pulse/v1/user/{userId}")
    fun getUserInfo(@Path("userId") userId: Long): Observable<ResponseModel<UserModel>>

     @GET("pulse/v1/user/{userId}")
    fun getUserModel(@Path("userId") userId: Long): Observable<ResponseModel<UserModel>>

     @GET("pulse/v1/user/photo")
    fun getUserPhotos(@Query("user-id") userId: Long): Observable<ResponseModel<ArrayList<PhotoModel>>>

     @GET("pulse/v1/user/subscription/current")
    fun getUserSubscription(): Observable<ResponseModel<UserSubscriptionModel>>

     /**
      * The token comes in as an argument and is written to the header named by
      * NetworkModule.HEADER_AUTHORIZATION, which must be a compile-time constant because it sits
      * in an annotation.
      */
     @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/logout")
    fun logOut(@Header(NetworkModule.HEADER_AUTHORIZATION) apiToken: String, @Body params: RequestBody): Observable<BaseResponseModel>

     /**
      * This path has no leading slash, so it is appended to the base URL's path, while
      * refreshApiToken's /auth/v1/pulse/token resolves against the host root; the two reach the
      * same URL only when the base URL has no path.
      */
     @Headers("Content-Type: application/json")
    @POST("auth/v1/pulse/token")
    fun loginSocial(@Body params: RequestBody): Observable<ResponseModel<ApiTokenModel>>

     @Headers("Content-Type: application/json")
    @PUT("pulse/v1/user/friend")
    fun markUserAsFavourite(@Body params: RequestBody): Observable<BaseResponseModel>

    /**
     * Returns a Call so the refresh can run synchronously with execute().
     */
    @Headers("Content-Type: application/json")
    @POST("/auth/v1/pulse/token")
    fun refreshApiToken(@Body params: RequestBody): Call<ResponseModel<ApiTokenModel>>

     @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/report")
    fun reportUser(@Body params: RequestBody): Observable<BaseResponseModel>

     @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/give-coin")
    fun rewardForUser(@Body params: RequestBody): Observable<BaseResponseModel>

     @GET("pulse/v1/user")
    fun searchUsers(@Query("keyword") keyword: String): Observable<ResponseModel<ArrayList<UserModel>>>

     @HTTP(method = "DELETE", path = "pulse/v1/user/friend", hasBody = true)
    @Headers("Content-Type: application/json")
    fun unfriend(@Body params: RequestBody): Observable<ResponseModel<Boolean>>

    /**
     * No Content-Type header is declared, so the media type of the RequestBody passed in is sent
     * as it is; updateUserPhoto below does the same.
     */
    @PUT("pulse/v1/user/token")
    fun updateFirebaseToken(@Body params: RequestBody): Call<BaseResponseModel>

     @Headers("Content-Type: application/json")
    @PUT("pulse/v1/user")
    fun updateUser(@Body params: RequestBody): Observable<BaseResponseModel>

     @PUT("pulse/v1/user/photo")
    fun updateUserPhoto(@Body params: RequestBody): Observable<BaseResponseModel>

    /**
     * Sends a JSON body with PUT to the same verify-gender path that DocumentServices.verifyGender
     * posts multipart files to.
     */
    @Headers("Content-Type: application/json")
    @PUT("pulse/v1/user/verify-gender")
    fun updateVerifyGender(@Body params: RequestBody): Observable<BaseResponseModel>
}
