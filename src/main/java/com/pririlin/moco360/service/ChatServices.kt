/*
 * Declares the Retrofit endpoints for conversations, chat effects, message suggestions and video
 * calls, plus a raw file download. Methods returning an Observable send their request only when a
 * caller subscribes, while downloadFile returns a Call that the caller must execute or enqueue. A
 * path that starts with a slash resolves against the host root and ignores any path in the base
 * URL, while the others are appended to it. Kotlin default values fill in product, paging and sort
 * parameters when callers omit them.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.history.model.VideoChatHistoryResponseModel
import com.pririlin.moco360.main.message.model.ConversationModel
import com.pririlin.moco360.main.message.model.ConversationResponseModel
import com.pririlin.moco360.main.message.model.MediaModel
import com.pririlin.moco360.main.message.model.SuggestionMaleMaleModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.main.message.model.TranslatedSuggestionModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ChatServices {
    @GET("pulse/v1/conversation")
    fun getConversations(): Observable<ConversationResponseModel>

    /**
     * The default sends both statuses as one comma-joined value, 0,2, in a single available_status
     * parameter.
     */
    @GET("pulse/v1/effect")
    fun getEffect(@Query("available_status") availableStatus: String = "0,2"): Observable<ResponseModel<ArrayList<EffectModel>>>

    /**
     * getSuggestion, getSuggestionMaleMale and getTranslatedSuggestion send the same request to
     * the same endpoint with the same parameters; they differ only in the model the response is
     * parsed into.
     */
    @GET("/v1/message-suggestions")
    fun getSuggestion(
        @Query("language") languageCode: String, @Query(
            "type_of_category"
        ) typeOfCategory: String, @Query("product") product: String = "pulse"
    ): Observable<ResponseModel<ArrayList<SuggestionModel>>>

    @GET("/v1/message-suggestions")
    fun getSuggestionMaleMale(
        @Query("language") languageCode: String,
        @Query("type_of_category") typeOfCategory: String,
        @Query("product") product: String = "pulse"
    ): Observable<ResponseModel<ArrayList<SuggestionMaleMaleModel>>>

    @GET("/v1/message-suggestions")
    fun getTranslatedSuggestion(
        @Query("language") languageCode: String, @Query(
            "type_of_category"
        ) typeOfCategory: String, @Query("product") product: String = "pulse"
    ): Observable<ResponseModel<ArrayList<TranslatedSuggestionModel>>>

    @GET("pulse/v1/video-chat/{videoChatId}")
    fun getVideoChat(@Path("videoChatId") videoChatId: Long): Observable<ResponseModel<SearchFriendModel>>

    /**
     * When only a cursor is given, the request also carries size=25, sort_type=desc and
     * field=created_at.
     */
    @GET("pulse/v1/video-chat")
    fun getVideoChatHistory(
        @Query("cursor") cursor: Long,
        @Query("size") limit: Int = 25,
        @Query("sort_type") order: String = "desc",
        @Query("field") field: String = "created_at"
    ): Observable<VideoChatHistoryResponseModel>

    @POST("pulse/v1/conversation")
    fun createConversations(@Body params: RequestBody): Observable<ResponseModel<ConversationModel>>

    /**
     * The static Content-Type header overrides the media type of the RequestBody passed in, so the
     * body must hold JSON; the search and cancel posts below work the same way.
     */
    @Headers("Content-Type: application/json")
    @POST("pulse/v1/video-chat/call")
    fun makeVideoChat(@Body params: RequestBody): Observable<ResponseModel<SearchFriendModel>>

    @Headers("Content-Type: application/json")
    @POST("pulse/v1/video-chat/search")
    fun searchFriendForVideoChat(@Body params: RequestBody): Observable<ResponseModel<SearchFriendModel>>

    @Headers("Content-Type: application/json")
    @POST("pulse/v1/video-chat/search/cancel")
    fun cancelSearchFriendForVideoChat(@Body params: RequestBody): Observable<BaseResponseModel>

    @DELETE("pulse/v1/video-chat/{videoChatHistoryId}")
    fun deleteVideoChatHistory(@Path("videoChatHistoryId") videoChatHistoryId: Long): Observable<BaseResponseModel>

    @DELETE("pulse/v1/video-chat")
    fun deleteAllVideoChatHistory(): Observable<BaseResponseModel>

    @PUT("pulse/v1/video-chat/{videoChatId}")
    fun updateVideoChat(
        @Path("videoChatId") videoChatId: Long,
        @Body params: RequestBody
    ): Observable<BaseResponseModel>

    @POST("pulse/v1/video-chat/reject/{videoChatId}")
    fun rejectVideoChat(@Path("videoChatId") videoChatId: Long): Observable<BaseResponseModel>

    @POST("pulse/v1/video-chat/hang-up/{videoChatId}")
    fun hangUpVideoChat(@Path("videoChatId") videoChatId: Long): Observable<BaseResponseModel>

    /**
     * Builds one multipart request with two parts: the file part as passed, and a message_id part
     * from the RequestBody, which keeps its own media type.
     */
    @Multipart
    @POST("pulse/v1/conversation/upload")
    fun uploadMedia(
        @Part file: MultipartBody.Part, @Part(
            "message_id"
        ) params: RequestBody
    ): Observable<ResponseModel<MediaModel>>

    /**
     * The full URL passed in replaces the base URL entirely, and the raw body comes back unparsed
     * through a Call rather than an Observable.
     */
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
}
