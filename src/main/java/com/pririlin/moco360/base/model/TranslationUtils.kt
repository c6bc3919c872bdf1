/*
 * Turns a (value, unit type) pair into localized "last online" text. The value is the first
 * element and the unit is the second. Both functions pick a string resource by unit and by whether
 * the count is at most one. Any type without a branch yields an empty string. The list variant has
 * no ONLINE branch and uses short minute strings, so it suits compact list rows.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import com.pririlin.moco360.R
import com.pririlin.moco360.chat.extention.Type

object TranslationUtils {

    /**
     * For DAY, MINUTE and HOUR the value must parse as an Int, or toInt throws
     * NumberFormatException. Counts of 0 or below also take the singular resource. For example,
     * ("5", HOUR) formats lb_number_of_hours with "5", and ("0", DAY) gives lb_one_day.
     */
    fun formatChatLastOnline(context: Context, pair: Pair<String, Type>): String {
        var lastSeenString = ""
        val type = pair.second
        val value = pair.first

        when (type) {
            Type.ONLINE -> lastSeenString = context.getString(R.string.lb_online)
            Type.DAY -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_one_day)
                } else {
                    context.getString(R.string.lb_number_of_days, value.toInt())
                }
            }
            Type.MINUTE -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_one_minute)
                } else {
                    context.getString(R.string.lb_number_of_minutes, value)
                }
            }
            // TIME_STRING text is already formatted, so it is returned unchanged.
            Type.TIME_STRING -> lastSeenString = value
            Type.HOUR -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_one_hour)
                } else {
                    context.getString(R.string.lb_number_of_hours, value)
                }
            }
            else -> {}
        }

        return lastSeenString
    }

    /**
     * ONLINE reaches the else branch here and returns "". Both MINUTE resources take the value as
     * an argument, so ("1", MINUTE) formats lb_x_min with "1", and ("3", MINUTE) formats
     * lb_x_mins.
     */
    fun formatChatLastOnlineForList(context: Context, pair: Pair<String, Type>): String {
        var lastSeenString = ""
        val type = pair.second
        val value = pair.first

        when (type) {
            Type.DAY -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_one_day)
                } else {
                    context.getString(R.string.lb_number_of_days, value.toInt())
                }
            }
            Type.MINUTE -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_x_min, value)
                } else {
                    context.getString(R.string.lb_x_mins, value)
                }
            }
            Type.HOUR -> {
                lastSeenString = if (value.toInt() <= 1) {
                    context.getString(R.string.lb_one_hour)
                } else {
                    context.getString(R.string.lb_number_of_hours, value)
                }
            }
            Type.TIME_STRING -> lastSeenString = value
            else -> {}
        }

        return lastSeenString
    }
}
