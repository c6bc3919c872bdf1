/*
 * Supplies a new ActionLiveData for BaseResponseModel on each call, so every caller gets a
 * separate instance.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel

internal object SendGiftObserverFactory : Function0<ActionLiveData<BaseResponseModel>> {
    override fun invoke(): ActionLiveData<BaseResponseModel> {
        return ActionLiveData<BaseResponseModel>()
    }
}
