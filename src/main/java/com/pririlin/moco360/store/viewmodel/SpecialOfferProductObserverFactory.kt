/*
 * Supplies a new ActionLiveData typed for a ResponseModel of special offer lists each time it is
 * invoked, giving every caller its own instance.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.main.model.OfferProductModel

import java.util.ArrayList

internal object SpecialOfferProductObserverFactory : Function0<ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>>> {
    override fun invoke(): ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>> {
        return ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>>()
    }
}
