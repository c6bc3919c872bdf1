/*
 * Declares the Retrofit endpoints that read the interest catalogue, read one user's interests and
 * update the current user's interests.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.InterestModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.interest.model.UpdateInterestRequestModel
import com.pririlin.moco360.profile.model.UserInterestResponseModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Query

interface InterestServices {
    @GET("pulse/v1/interest")
    fun getInterest(): Observable<ResponseModel<ArrayList<InterestModel>>>

    /**
     * The user id goes in a query parameter named user-id, with a hyphen.
     */
    @GET("pulse/v1/user/interest")
    fun getUserInterest(@Query("user-id") userId: Long): Observable<UserInterestResponseModel>

    /**
     * The body is a model object, not a RequestBody, so Retrofit's configured converter decides
     * how it is serialized.
     */
    @Headers("Content-Type: application/json")
    @PUT("pulse/v1/user/interest")
    fun updateUserInterest(@Body interestIds: UpdateInterestRequestModel): Observable<BaseResponseModel>
}
