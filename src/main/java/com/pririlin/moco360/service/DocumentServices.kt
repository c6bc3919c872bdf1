/*
 * Declares multipart upload endpoints: one posts a single document file and emits the stored
 * document model, and the other posts files for gender verification through a Call.
 */
package com.pririlin.moco360.service

import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DocumentModel
import com.pririlin.moco360.base.model.ResponseModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface DocumentServices {
    @Multipart
    @POST("pulse/v1/document")
    fun uploadDocument(
        @Part file: MultipartBody.Part
    ): Observable<ResponseModel<DocumentModel>>

    /**
     * Each element of the list is sent as its own part of the same request.
     */
    @Multipart
    @POST("pulse/v1/user/verify-gender")
    fun verifyGender(@Part file: List< MultipartBody.Part>): Call<BaseResponseModel>
}
