/*
 * Incoming friend request parsed from JSON. The sender's user data fills the BaseFriendModel
 * properties, so a request can be listed like a friend.
 */
package com.pririlin.moco360.main.friend.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.UserModel

/**
 * isFavouriteFriend is not overridden, so a request always reports false. Status is stored but no
 * property here reads it.
 */
class FriendRequestModel : BaseFriendModel() {

    //region Properties
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("sender")
    var sender: UserModel = UserModel()
    //endregion

    //region Wrap
    override val friendId: Long
        get() = sender.id

    override val avatarUrl: String?
        get() = sender.avatar?.document?.url

    override val name: String?
        get() = sender.getDisplayName()

    override val countryCode: String?
        get() = sender.countryCode

    override val countryName: String?
        get() = sender.countryName
    //endregion

}
