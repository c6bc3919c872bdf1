/*
 * Requests the blocked-user list and passes that request, with the live data that receives its
 * result, to the inherited call helper.
 */
package com.pririlin.moco360.main.friend.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.UserActionViewModel
import com.pririlin.moco360.main.friend.model.BlockedUserListResponseModel

class BlockedUserViewModel : UserActionViewModel() {

    /**
     * Created lazily on first access, so observers and getBlockedUsers share one instance.
     */
    val blockedUsersObserver: ActionLiveData<BlockedUserListResponseModel> by lazy {
        ActionLiveData<BlockedUserListResponseModel>()
    }

    init {
        // Injection runs at construction, before getBlockedUsers can read userServices.
        Moco360Application.applicationComponent.inject(this)
    }

    fun getBlockedUsers() {
        call(userServices.getBlockedUsers(), blockedUsersObserver)
    }
}
