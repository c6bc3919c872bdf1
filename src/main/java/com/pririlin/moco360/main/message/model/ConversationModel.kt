/*
 * Holds one conversation as Gson maps it, with its members and latest message. The helper methods
 * let a list row show the other member and a preview without null checks, because they return
 * empty strings when there is no latest message.
 */
package com.pririlin.moco360.main.message.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.UserModel

class ConversationModel : BaseModel() {
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("twi_sid")
    var twiSid: String = ""

    @SerializedName("twi_service_sid")
    var twiServiceSid: String = ""

    @SerializedName("twi_unique_name")
    var twiUniqueName: String = ""

    @SerializedName("latest_message")
    var latestMessage: MessageModel? = null

    @SerializedName("members")
    var members: ArrayList<UserModel> = ArrayList()

    fun getLastMessageTime() = latestMessage?.getFormattedTime() ?: ""

    fun getLastMessageString() = latestMessage?.getMessage() ?: ""

    /**
     * Returns the first member whose id differs from currentUserId. For example, member ids [5, 9]
     * with current user 5 give the member with id 9. It returns null when members is empty or
     * every member has that id.
     */
    fun getFriend(currentUserId: Long): UserModel? {
        for (member in members) {
            if (currentUserId != member.id) {
                return member
            }
        }
        return null
    }
}
