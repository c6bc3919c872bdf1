/*
 * Fetches the bag and applies a gift effect through the injected BagServices. Each call goes to
 * the inherited receiveData or receiveStatus helper, and the UIData result is published on one of
 * two LiveData fields that observers read.
 */
package com.pririlin.moco360.bag.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pririlin.moco360.bag.model.BagModel
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.service.BagServices
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel
import javax.inject.Inject

class BagViewModel : InAppProductViewModel() {

    @Inject
    lateinit var bagServices: BagServices

    init {
        // Runs at construction, so the lateinit bagServices is set before getBag or setEffect can
        // use it.
        Moco360Application.applicationComponent.inject(this)
    }

    val getBagObserver by lazy { MutableLiveData<UIData<BagModel>>() }

    val setEffectObserver by lazy { MutableLiveData<UIData<Boolean>>() }

    fun getBag(listTypeOfGift: ArrayList<String> = ArrayList()) {
        receiveData(
            bagServices.getBag(listTypeOfGift),
            {
                getBagObserver.postValue(it)
            }
        )
    }

    fun setEffect(userGiftId: Long, expectedData: Long) {
        val map = HashMap<String, Any>()
        // The gift id is the only field in the request body. expectedData goes to receiveStatus,
        // not to the server.
        map["user_gift_id"] = userGiftId
        receiveStatus(
            bagServices.setEffect(mapToRequestBody(map)),
            {
                setEffectObserver.postValue(it)
            },
            expectedData = expectedData
        )
    }
}
