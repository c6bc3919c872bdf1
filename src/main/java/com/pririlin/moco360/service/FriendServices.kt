/*
 * Declares the Retrofit endpoints for friend requests and the friend list. Several overloads share
 * one path and differ only in which query or path values they send. List reads page with skip and
 * take, and writes send JSON bodies through RequestBody.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.friend.model.AddFriendModel
import com.pririlin.moco360.main.friend.model.FriendRequestModel
import com.pririlin.moco360.main.friend.model.FriendResponseModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FriendServices {

     /**
      * This overload sends the update to the collection path and names its target in the body; the
      * overload below puts the request id in the path instead.
      */
     @Headers("Content-Type: application/json")
     @PUT("pulse/v1/user/friend-request")
    fun updateFriendRequest(@Body params: RequestBody): Observable<BaseResponseModel>

     @Headers("Content-Type: application/json")
     @PUT("pulse/v1/user/friend-request/{friendRequestId}")
    fun updateFriendRequest(
        @Path("friendRequestId") friendRequestId: Long,
        @Body params: RequestBody
    ): Observable<BaseResponseModel>

     /**
      * The overload below has no status argument and sends no status filter at all.
      */
     @GET("pulse/v1/user/friend-request")
    fun getFriendRequests(@Query("status") status: Int): Observable<ResponseModel<ArrayList<FriendRequestModel>>>

     @GET("pulse/v1/user/friend-request")
    fun getFriendRequests(): Observable<ResponseModel<ArrayList<FriendRequestModel>>>

     /**
      * skip is the number of records to pass over and take is the page size, so skip 20 with take
      * 10 reads the third page of ten.
      */
     @GET("pulse/v1/user/friend")
    fun getFriends(@Query("skip") skip: Int, @Query("take") take: Int): Observable<FriendResponseModel>

     @GET("pulse/v1/user/friend")
    fun getFriends(
        @Query("skip") skip: Int,
        @Query("take") take: Int,
        @Query("type") type: Int
    ): Observable<FriendResponseModel>

     /**
      * Uses the same path as getFriends but filters by keyword instead of type.
      */
     @GET("pulse/v1/user/friend")
    fun searchFriends(
        @Query("skip") skip: Int,
        @Query("take") take: Int,
        @Query("keyword") keyword: String
    ): Observable<FriendResponseModel>

    @Headers("Content-Type: application/json")
    @POST("pulse/v1/user/friend-request")
    fun addFriend(
        @Body params: RequestBody
    ): Observable<ResponseModel<AddFriendModel>>
}
