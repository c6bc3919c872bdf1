/*
 * Builds one Intent for an app broadcast and sends it through Context.sendBroadcast. The action
 * name first goes through StringUtils.formatReceiverAction. Extras are then copied from up to four
 * optional maps: a map of mixed values sorted by runtime type, and three maps of typed arrays.
 * sendFriendStatusUpdated is a preset that fills the mixed map with a notification type and a
 * friend id.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object BroadcastUtil {

    fun sendBroadcast(
        context: Context,
        action: String,
        data: Map<String, Any?>? = null,
        mapArrayParcelable: Map<String, Array<out Parcelable>>? = null,
        mapArrayCharSequence: Map<String, Array<CharSequence>>? = null,
        mapArrayString: Map<String, Array<String>>? = null
    ) {

        val intent = Intent(StringUtils.formatReceiverAction(context, action))

        data?.let {
            for (entry in it.entries) {
                // Branches are tried top to bottom and the first match wins, so Bundle must stay
                // above the wider Parcelable. A null value matches no branch and throws, for
                // example an entry "KEY" to null gives "Unsupported type null".
                when (entry.value) {
                    is Bundle -> intent.putExtra(entry.key, entry.value as Bundle)
                    is Parcelable -> intent.putExtra(entry.key, entry.value as Parcelable)
                    is Serializable -> intent.putExtra(entry.key, entry.value as Serializable)
                    is Boolean -> intent.putExtra(entry.key, entry.value as Boolean)
                    is BooleanArray -> intent.putExtra(entry.key, entry.value as BooleanArray)
                    is Byte -> intent.putExtra(entry.key, entry.value as Byte)
                    is ByteArray -> intent.putExtra(entry.key, entry.value as ByteArray)
                    is Char -> intent.putExtra(entry.key, entry.value as Char)
                    is CharArray -> intent.putExtra(entry.key, entry.value as CharArray)
                    is CharSequence -> intent.putExtra(entry.key, entry.value as CharSequence)
                    is Double -> intent.putExtra(entry.key, entry.value as Double)
                    is DoubleArray -> intent.putExtra(entry.key, entry.value as DoubleArray)
                    is Float -> intent.putExtra(entry.key, entry.value as Float)
                    is FloatArray -> intent.putExtra(entry.key, entry.value as FloatArray)
                    is Int -> intent.putExtra(entry.key, entry.value as Int)
                    is IntArray -> intent.putExtra(entry.key, entry.value as IntArray)
                    is Long -> intent.putExtra(entry.key, entry.value as Long)
                    is LongArray -> intent.putExtra(entry.key, entry.value as LongArray)
                    is Short -> intent.putExtra(entry.key, entry.value as Short)
                    is ShortArray -> intent.putExtra(entry.key, entry.value as ShortArray)
                    is String -> intent.putExtra(entry.key, entry.value as String)
                    else -> throw Exception("Unsupported type ${entry.value}")
                }
            }
        }

        // Arrays come in separate typed maps so each reaches the putExtra overload for its element
        // type. The maps are applied in the order data, Parcelable arrays, CharSequence arrays,
        // String arrays, and a key repeated later replaces the earlier extra.
        mapArrayParcelable?.let {
            for (entry in it.entries) {
                // The cast widens the type so the Parcelable-array overload of putExtra is chosen.
                intent.putExtra(entry.key, entry.value as Array<out Parcelable?>?)
            }
        }

        mapArrayCharSequence?.let {
            for (entry in it.entries) {
                intent.putExtra(entry.key, entry.value)
            }
        }

        mapArrayString?.let {
            for (entry in it.entries) {
                intent.putExtra(entry.key, entry.value)
            }
        }

        context.sendBroadcast(intent)
    }

    fun sendFriendStatusUpdated(
        context: Context, type: Int, friendId: Long
    ) {
        // The raw action name is formatted inside sendBroadcast, and receivers read the two values
        // under these fixed keys.
        BroadcastUtil.sendBroadcast(context, "RECEIVER_RECEIVED_NOTIFICATION", HashMap<String, Any?>().apply {
            put("NOTIFICATION_TYPE", type)
            put("NOTIFICATION_FRIEND_ID", friendId)
        })
    }
}
