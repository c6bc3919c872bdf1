/*
 * Supplies a new ActionLiveData typed for a ResponseModel of one-time product lists each time it
 * is invoked, so every caller owns a separate instance.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.store.model.OneTimeProductModel

import java.util.ArrayList

internal object OneTimeProductObserverFactory : Function0<ActionLiveData<ResponseModel<ArrayList<OneTimeProductModel>>>> {
    override fun invoke(): ActionLiveData<ResponseModel<ArrayList<OneTimeProductModel>>> {
        return ActionLiveData<ResponseModel<ArrayList<OneTimeProductModel>>>()
    }
}
