/*
 * Fetches an internal product by id from the store service and routes the response to one of three
 * observers, so different screens can each watch their own result. All three fetch methods hit the
 * same endpoint; only the target observer differs. Setting and gift-category loading come from
 * SettingViewModel.
 */
package com.pririlin.moco360.base.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.service.StoreServices

import javax.inject.Inject

open class InternalProductViewModel : SettingViewModel() {
    /**
     * lateinit: any fetch made before injection throws.
     */
    @Inject
    lateinit var mStoreServices: StoreServices

    /**
     * Each observer is created only on first access.
     */
    val internalProductObserver: ActionLiveData<ResponseModel<InternalProductModel>> by lazy { ActionLiveData<ResponseModel<InternalProductModel>>() }

    val addFriendProductObserver: ActionLiveData<ResponseModel<InternalProductModel>> by lazy { ActionLiveData<ResponseModel<InternalProductModel>>() }

    val genderProductObserver: ActionLiveData<ResponseModel<InternalProductModel>> by lazy { ActionLiveData<ResponseModel<InternalProductModel>>() }

    fun getInternalProduct(internalProductId: Long, expectedData: Any? = null) {
        call(mStoreServices.getInternalProduct(internalProductId), internalProductObserver, expectedData)
    }

    fun getAddFriendProduct(internalProductId: Long, expectedData: Any? = null) {
        call(mStoreServices.getInternalProduct(internalProductId), addFriendProductObserver, expectedData)
    }

    fun getGenderProduct(internalProductId: Long, expectedData: Any? = null) {
        call(mStoreServices.getInternalProduct(internalProductId), genderProductObserver, expectedData)
    }
}
