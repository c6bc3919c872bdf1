/*
 * Turns a chat User's presence into a display pair of text and Type, and reads a profile model
 * from JSON kept in the user's metadata. The Firebase lookup runs a transaction on the user node
 * and reads the online flag and last-online timestamp. It sets isOnline and lastOnline on the
 * User, then reuses lastOnlineToPair to build the pair it hands to the callback. Avatar and
 * display name prefer the profile model and fall back to the User's own fields.
 */
package com.pririlin.moco360.chat.extention

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.gson.reflect.TypeToken
import com.pririlin.moco360.base.model.JsonUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.chat.firebase.Metadata
import com.pririlin.moco360.chat.firebase.userRef
import java.util.Date
import sdk.chat.core.dao.User

/**
 * Online users get ("online", ONLINE), and lastOnline is reset to now. Otherwise the elapsed
 * seconds are bucketed from largest to smallest unit, and a User with no lastOnline gives ("",
 * UNKNOWN).
 */
fun User.lastOnlineToPair(formatTimeString: StringUtils.TimeFormat = StringUtils.TimeFormat.CHAT_LAST_ONLINE): Pair<String, Type> {
    return if (isOnline) {
        lastOnline = Date(System.currentTimeMillis())
        return Pair("online", Type.ONLINE)
    } else if (lastOnline != null) {
        val timeMilliSecond = lastOnline!!.time / 1000
        val cal = StringUtils.toClientDate(timeMilliSecond)
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        val diff = currentTimeSeconds - cal
        // A last-online time that is now or in the future is shown as online.
        if (diff <= 0) {
            return Pair("online", Type.ONLINE)
        }

        val day = StringUtils.getDay(diff)
        val hour = StringUtils.getHour(diff, day)
        val minute = StringUtils.getMinute(diff, day, hour)

        // For example, day 5 gives a formatted date, day 2 gives ("2", DAY), and 40 seconds gives
        // ("1", MINUTE) through the final else.
        if (day > 3) {
            val timeString = StringUtils.formatDate(timeMilliSecond.toString(), formatTimeString)
            return Pair(timeString, Type.TIME_STRING)
        }
        if (day > 0) {
            return Pair(day.toString(), Type.DAY)
        }
        if (hour > 0) {
            return Pair(hour.toString(), Type.HOUR)
        }
        if (minute > 0) {
            return Pair(minute.toString(), Type.MINUTE)
        } else {
            return Pair("1", Type.MINUTE)
        }
    } else {
        return Pair("", Type.UNKNOWN)
    }
}

val User.userModel: UserModel?
    get() {
        val json = this.metaStringForKey(Metadata.USER)
        return if (json != null) {
            // The TypeToken supplies the reflected UserModel type to JsonUtils; a User without
            // this metadata string gets null.
            val type: java.lang.reflect.Type = object : TypeToken<UserModel>() {}.type
            JsonUtils.fromJson<UserModel>(json, type)
        } else null
    }

fun User.getLastOnlineFromFirebase(onGetValueComplete: (Pair<String, Type>) -> Unit) {
    // A null entityID becomes the path key "0".
    userRef((this.entityID ?: 0).toString())
        .runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val isOnlineData = mutableData.child("online")
                // Only a stored Boolean true counts as online; the data is committed unchanged, so
                // the transaction acts as a read.
                if (isOnlineData.value != null && isOnlineData.value is Boolean && isOnlineData.value == true) {
                    isOnline = true
                    onGetValueComplete.invoke(Pair("online", Type.ONLINE))
                    return Transaction.success(mutableData)
                }

                val data = mutableData.child(Metadata.LAST_ONLINE)
                val value = data.value
                // Clearing isOnline makes lastOnlineToPair below take the elapsed-time path
                // instead of returning online.
                isOnline = false

                Logger.d("Last online -> doTransaction is running: value = $value")

                // With no last-online value the callback is never invoked.
                if (value == null) {
                    Logger.e("Last online -> doTransaction -> mutableData.value is null")
                    return Transaction.success(mutableData)
                }

                // A value that is not a Long leaves lastOnline as it was, so the pair reflects
                // whatever was already held locally.
                if (value is Long) {
                    lastOnline = Date(value)
                    Logger.d("GetLastOnline from Firebase: Get value completed -> ${Date(value).time}")
                }

                // Firebase may run doTransaction again on retries, so the callback can fire more
                // than once.
                onGetValueComplete.invoke(lastOnlineToPair(StringUtils.TimeFormat.CHAT_LIST_LAST_ONLINE))
                return Transaction.success(mutableData)
            }

            override fun onComplete(
                databaseError: DatabaseError?,
                committed: Boolean,
                dataSnapshot: DataSnapshot?
            ) {
            }
        })
}

fun User.getUserAvatarUrl(): String {
    // The profile model's avatarUrl is used when present, otherwise the User's own avatarURL.
    return this.userModel?.avatarUrl ?: this.avatarURL
}

fun User.getDisplayName(isDisplayFull: Boolean = true): String {
    var result = this.name ?: ""
    val model = this.userModel
    if (model != null) {
        // A null display name from the model keeps the User's name, or "" when that is null too.
        result = model.getDisplayName(isDisplayFull) ?: result
    }
    return result
}

@JvmName("userModelOf") fun User.getUserModel(): UserModel? = userModel

val User.userAvatarUrl: String @JvmName("userAvatarUrlOf") get() = getUserAvatarUrl()
