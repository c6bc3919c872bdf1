/*
 * Supplies a new ActionLiveData typed for a ResponseModel of UserSubscriptionModel on each call,
 * so every caller owns a separate instance.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.store.model.UserSubscriptionModel

internal object UserPlatinumSubscriptionObserverFactory : Function0<ActionLiveData<ResponseModel<UserSubscriptionModel>>> {
    override fun invoke(): ActionLiveData<ResponseModel<UserSubscriptionModel>> {
        return ActionLiveData<ResponseModel<UserSubscriptionModel>>()
    }
}
