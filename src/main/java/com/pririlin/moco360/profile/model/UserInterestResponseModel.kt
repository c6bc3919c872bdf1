/*
 * Turns the user's interest list carried in the response data into display forms: a
 * comma-separated string of names or of ids, a spannable string with a clickable tail, or a plain
 * list of ids. The three formatters share one loop. With isLimited set, only the first four
 * entries are written, and if any were left out a trailing "more" marker follows. A null or empty
 * data list gives an empty result.
 */
package com.pririlin.moco360.profile.model

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan

import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserInterestModel

class UserInterestResponseModel : ResponseModel<ArrayList<UserInterestModel>>() {
    @JvmOverloads
    fun asString(isLimited: Boolean = false): String {
        var builder = StringBuilder()
        data?.let { list ->
            if (list.isEmpty()) {
                return ""
            }
            var count = 0
            // return@forEach only skips the current entry, but count stays at 4, so every later
            // entry is skipped as well. With six interests and isLimited, names 1–4 are written
            // and count ends at 4 < 6, so the marker is added.
            list.forEach { model ->
                if (count == 4 && isLimited) {
                    return@forEach
                }
                builder.append("${model.interest.name}, ")
                count++
            }
            var result = builder.toString()
            // Drops the separator left after the last name; with no entries written the string
            // stays empty.
            if (result.endsWith(", ")) {
                result = result.substring(0, result.length - 2)
            }
            if (count < list.size && isLimited) {
                // The marker is HTML, so the text must be rendered as HTML to show the styled
                // word.
                result += " & <font color='#26D57D'><u>more</u></font>"
            }
            return result
        }
        return ""
    }

    @JvmOverloads
    fun asIdString(isLimited: Boolean = false): String {
        val builder = StringBuilder()
        data?.let { list ->
            if (list.isNullOrEmpty()) {
                return ""
            }
            var count = 0
            list.forEach { model ->
                if (count == 4 && isLimited) {
                    return@forEach
                }
                // Same loop as asString, but ids are written, giving text such as "3, 8, 12".
                builder.append("${model.interest.id}, ")
                count++
            }
            var result = builder.toString()
            if (result.endsWith(", ")) {
                result = result.substring(0, result.length - 2)
            }
            if (count < list.size && isLimited) {
                result += " & <font color='#26D57D'><u>more</u></font>"
            }
            return result
        }
        return ""
    }

    fun asStringBuilder(
        isLimited: Boolean = false, clickableText: String, listener: ClickableSpan
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        data?.let { list ->
            if (list.isNullOrEmpty()) {
                return builder
            }
            var count = 0
            list.forEach { model ->
                if (count == 4 && isLimited) {
                    return@forEach
                }
                builder.append(model.interest.name)
                builder.append(", ")
                count++
            }
            if (builder.endsWith(", ")) {
                builder.delete(builder.length - 2, builder.length)
            }
            if (count < list.size && isLimited) {
                builder.append(" & ").append(clickableText)
                // The span covers exactly the appended clickableText, so only that word is
                // clickable and the listed names are not.
                builder.setSpan(listener, builder.length - clickableText.length, builder.length, 0)
            }
        }
        return builder
    }

    fun getSelectedInterestIds(): ArrayList<Long> {
        // Unlike the formatters this never limits, and it returns an empty list when data is null.
        val list = arrayListOf<Long>()
        data?.let { interests ->
            interests.forEach { userInterest ->
                list.add(userInterest.interest.id)
            }
        }
        return list
    }
}
