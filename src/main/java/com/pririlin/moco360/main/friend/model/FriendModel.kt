/*
 * Friend-list entry parsed from JSON. The nested "friend" user supplies every BaseFriendModel
 * property, and "type" marks favourites.
 */
package com.pririlin.moco360.main.friend.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.UserModel

class FriendModel : BaseFriendModel() {

    //region Properties
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("friend")
    var friend: UserModel = UserModel()
    //endregion

    //region Wrap
    override val friendId: Long
        get() = friend.id

    /**
     * Null when the friend has no avatar or no document, because the safe calls stop at the first
     * null.
     */
    override val avatarUrl: String?
        get() = friend.avatar?.document?.url

    override val name: String?
        get() = friend.getDisplayName()

    override val countryCode: String?
        get() = friend.countryCode

    override val countryName: String?
        get() = friend.countryName

    /**
     * Only type 1 counts as a favourite. Any other value, including the default 0, gives false.
     */
    override val isFavouriteFriend: Boolean
        get() = type == 1
    //endregion

}
