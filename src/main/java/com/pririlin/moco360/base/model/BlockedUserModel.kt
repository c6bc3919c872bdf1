/*
 * A BaseModel holding the blocked_user object as a UserModel.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class BlockedUserModel : BaseModel() {
    @SerializedName("blocked_user")
    var blockedUser: UserModel = UserModel()


}
