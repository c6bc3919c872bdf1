/*
 * Response for a friend list. Alongside the inherited FriendModel list, it adds the overall count
 * read from the "total" JSON field.
 */
package com.pririlin.moco360.main.friend.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.ResponseModel

import java.util.ArrayList

class FriendResponseModel : ResponseModel<ArrayList<FriendModel>>() {

    //region Properties
    @SerializedName("total")
    var total: Int = 0
    //endregion

}
