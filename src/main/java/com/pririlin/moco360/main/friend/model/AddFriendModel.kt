package com.pririlin.moco360.main.friend.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.UserModel

/**
 * Wrap getters are not overridden here, so friendId is 0 and name is null.
 */
class AddFriendModel : BaseFriendModel() {

    //region Properties
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("sender")
    var sender: UserModel = UserModel()
    @SerializedName("receiver")
    var receiver: UserModel = UserModel()
    //endregion

    // Maps the request status to a friend status code
    fun toFriendStatus(): Int {
        // Any request status other than 0 or 1 maps to friend status 0.
        return when (status) {
            0 -> 1
            1 -> 3
            else -> 0
        }
    }

}
