/*
 * Profile requests for photos, interests and document upload, each sending a service request and
 * the observer that receives its result to the inherited call method. Results reach the UI only
 * through the four ActionLiveData fields, which are created on first access. deletePhoto and
 * updateUserPhoto both report to editPhotoObserver, so a listener there cannot tell which request
 * produced a result.
 */
package com.pririlin.moco360.profile.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DocumentModel
import com.pririlin.moco360.base.model.PhotoModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.profile.model.UserInterestResponseModel
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.rtc.RtcClientManager
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

open class ProfileViewModel : InAppProductViewModel() {
    val photoListObserver: ActionLiveData<ResponseModel<ArrayList<PhotoModel>>> by lazy {
        ActionLiveData<ResponseModel<ArrayList<PhotoModel>>>()
    }
    val userInterestObserver: ActionLiveData<UserInterestResponseModel> by lazy {
        ActionLiveData<UserInterestResponseModel>()
    }
    val editPhotoObserver: ActionLiveData<BaseResponseModel> by lazy {
        ActionLiveData<BaseResponseModel>()
    }
    val uploadDocumentObserver: ActionLiveData<ResponseModel<DocumentModel>> by lazy {
        ActionLiveData<ResponseModel<DocumentModel>>()
    }
    /**
     * The client is fetched from RtcClientManager on first access, not at construction.
     */
    val rtcClient: RtcClient by lazy {
        RtcClientManager.getRtcClient()
    }

    /**
     * Runs at construction, before any request method below can be called.
     */
    init {
        Moco360Application.applicationComponent.inject(this)
    }

    fun getUserPhotos(userId: Long) {
        call(
            userServices.getUserPhotos(userId),
            photoListObserver
        )
    }

    fun getUserInterest(userId: Long) {
        call(
            interestServices.getUserInterest(userId),
            userInterestObserver
        )
    }

    fun uploadDocument(imagePath: String) {
        val file = File(imagePath)
        // The file is always labelled image/jpeg, whatever its content.
        val reqFile: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("image", file.name, reqFile)
        call(
            documentServices.uploadDocument(body),
            uploadDocumentObserver
        )
    }

    fun deletePhoto(photoId: Long) {
        call(
            userServices.deletePhoto(photoId),
            editPhotoObserver
        )
    }

    /**
     * Only the ids are sent, in list order: photos with ids 7 and 3 give {"photos": [7, 3]}. An
     * empty list sends an empty array.
     */
    fun updateUserPhoto(photos: ArrayList<DocumentModel>) {
        val list: ArrayList<Long> = arrayListOf()
        for (e in photos)
            list.add(e.id)

        val params: HashMap<String, Any> = HashMap<String, Any>()
        params["photos"] = list

        call(
            userServices.updateUserPhoto(
                mapToRequestBody(
                    params
                )
            ),
            editPhotoObserver
        )
    }
}
