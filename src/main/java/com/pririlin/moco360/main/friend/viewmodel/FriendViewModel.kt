/*
 * Fetches friend lists, friend requests and user searches through injected services, and hands
 * each service call and its target observer to the inherited call method. Results reach the UI
 * through three lazily created observers. getFriends and searchFriends both feed friendObserver,
 * so a screen observing it gets plain and search results alike.
 */
package com.pririlin.moco360.main.friend.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.friend.model.FriendRequestModel
import com.pririlin.moco360.main.friend.model.FriendResponseModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

class FriendViewModel: InAppProductViewModel() {
    val friendObserver: ActionLiveData<FriendResponseModel> by lazy { ActionLiveData<FriendResponseModel>() }
    val loadFriendRequestObserver: ActionLiveData<ResponseModel<ArrayList<FriendRequestModel>>> by lazy { ActionLiveData<ResponseModel<ArrayList<FriendRequestModel>>>() }
    val userSearchObserver: ActionLiveData<ResponseModel<ArrayList<UserModel>>> by lazy { ActionLiveData<ResponseModel<ArrayList<UserModel>>>() }

    /**
     * Injection runs in init so that friendServices and userServices are set before any request
     * method uses them.
     */
    init {
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * A type of -1 means no filter: getFriends(0) uses the two-argument service overload, while
     * getFriends(0, 25, 2) passes type 2.
     */
    fun getFriends(skip: Int, take: Int = 25, type: Int = -1) {
        if (type == -1) {
            call(friendServices.getFriends(skip, take), friendObserver)
        } else {
            call(friendServices.getFriends(skip, take, type), friendObserver)
        }
    }

    /**
     * A status of -1 requests every friend request, without passing a status to the service.
     */
    fun getFriendRequest(status: Int = -1) {
        if (status == -1) {
            call(friendServices.getFriendRequests(), loadFriendRequestObserver)
        } else {
            call(friendServices.getFriendRequests(status), loadFriendRequestObserver)
        }
    }

    fun searchFriends(skip: Int, take: Int = 25, keyword: String) {
        call(friendServices.searchFriends(skip, take, keyword), friendObserver)
    }

    fun searchUser(keyword: String) {
        call(userServices.searchUsers(keyword), userSearchObserver)
    }
}
