/*
 * Response for a blocked-user list. Alongside the inherited list payload, it adds the overall
 * count read from the "total" JSON field.
 */
package com.pririlin.moco360.main.friend.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.ResponseModel

import java.util.ArrayList

class BlockedUserListResponseModel : ResponseModel<ArrayList<BlockedUserModel>>() {

    //region Properties
    @SerializedName("total")
    var total: Int = 0
    //endregion
}
