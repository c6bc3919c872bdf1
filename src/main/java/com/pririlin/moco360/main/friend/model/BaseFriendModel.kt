/*
 * Base for friend-list items. Each property returns an empty default (0, null or false), and
 * subclasses override whichever properties their JSON payload can fill.
 */
package com.pririlin.moco360.main.friend.model

import com.pririlin.moco360.base.model.BaseModel

open class BaseFriendModel : BaseModel() {

    //region Properties
    open val friendId: Long
        get() = 0
    open val avatarUrl: String?
        get() = null
    open val name: String?
        get() = null
    open val countryCode: String?
        get() = null
    open val countryName: String?
        get() = null
    open val isFavouriteFriend: Boolean
        get() = false
    //endregion
}
