/*
 * Converts between strings, numbers, dates and display text for screens and the chat list. Times
 * mostly travel as epoch seconds: formatDate renders them in the device time zone, and
 * countDownTime and formatMessageReceivedTime split a second count with getDay, getHour, getMinute
 * and getSecond, which must run in that order because each one subtracts the units found before
 * it. Server timestamps go through one shared GMT formatter and are then formatted again in the
 * device zone. Most parsing helpers catch failures and return -1, null, an empty string or an
 * empty list instead of throwing.
 */
package com.pririlin.moco360.base.model

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.widget.TextView
import android.widget.Toast
import com.pririlin.moco360.R
import com.pririlin.moco360.chat.extention.getMetaMessageType
import com.pririlin.moco360.chat.extention.getTimeInSecond
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import org.xml.sax.XMLReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import sdk.chat.core.dao.Message

object StringUtils {

    private const val DAY_IN_SECOND = 86400
    private const val HOUR_IN_SECOND = 3600
    private const val MINUTE_IN_SECOND = 60

    /**
     * Shared by stringToDate, so server strings parsed anywhere in this object use the same GMT
     * setting.
     */
    private val mSdfGMT = SimpleDateFormat(
        TimeFormat.SERVER_DATE_TIME_FORMAT.value,
        Locale.ENGLISH
    ).apply {
        // The server pattern quotes 'Z' as a literal, so no zone is read from the text; without
        // this line the strings would be read as device-local time.
        timeZone = TimeZone.getTimeZone("GMT")
    }

    private const val SECOND_OF_MINUTE = 60
    private const val SECOND_OF_HOUR = 3600

    fun parseDate(dateStr: String?, format: TimeFormat): Date? {
        // Empty or null input returns null without trying to parse, and a parse failure is caught
        // and also gives null.
        if (TextUtils.isEmpty(dateStr)) return null
        var date: Date? = null
        try {
            val format = SimpleDateFormat(format.value, Locale.ENGLISH)
            date = format.parse(dateStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * The input is epoch seconds as text. Empty, zero, negative or non-numeric input gives "". For
     * example, "86400" becomes 86,400,000 ms and is formatted in the device zone.
     */
    fun formatDate(secondString: String?, format: TimeFormat = TimeFormat.DEFAULT_TIME_FORMAT): String {
        try {
            if (TextUtils.isEmpty(secondString)) return ""
            val second = secondString?.toLong() ?: -1
            if (second <= 0) {
                return ""
            }
            val calendar = Date(second * 1000) //1000 mention its a millisecond.
            val df = SimpleDateFormat(format.value, Locale.ENGLISH)
            df.timeZone = TimeZone.getDefault()
            return df.format(calendar)
        } catch (e: Exception) {
            return ""
        }
    }

    fun formatReceiverAction(context: Context, action: String): String {
        // Prefixes the action with the package name, so package "a.b" and action "REFRESH" give
        // "a.b.REFRESH".
        return String.format("%s.%s", context.packageName, action)
    }

    /**
     * A count of zero or less gives "".
     */
    fun buildAsterisk(numberOfAsterisk: Int): String {
        val stringBuilder = StringBuilder()
        for (i in 0 until numberOfAsterisk) {
            stringBuilder.append("*")
        }
        return stringBuilder.toString()
    }

    /**
     * Compares dot-separated parts from left to right, and the first unequal part decides. For
     * example, "1.2.3" against "1.3.0" returns true at the second part. Only the old version's
     * parts are looped over, so "1.2" against "1.2.1" returns false. A non-numeric part, or a new
     * version with fewer parts, throws inside the try and gives false.
     */
    fun hasNewVersion(oldVersion: String, newVersion: String): Boolean {
        try {
            val numOldVersion = oldVersion.split(".")
            val numNewVersion = newVersion.split(".")
            for (i in numOldVersion.indices) {
                val o1 = numOldVersion[i].toInt()
                val o2 = numNewVersion[i].toInt()
                if (o1 > o2) {
                    return false
                }
                if (o2 > o1) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * Null or non-numeric text gives -1, which looks the same as a parsed "-1". Use toIntOrNull
     * when that difference matters.
     */
    fun toInt(str: String?): Int {
        return try {
            str?.toInt() ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    fun toIntOrNull(str: String?): Int? {
        return try {
            str?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same -1 rule as toInt, applied to Long.
     */
    fun toLong(str: String?): Long {
        return try {
            str?.toLong() ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    fun toLongOrNull(str: String?): Long? {
        return try {
            str?.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Pieces that do not parse are dropped, not added as -1. For example, "1,a,3" split by ","
     * gives [1, 3]. A piece with spaces, such as " 2", also fails to parse and is dropped.
     */
    fun toLongList(value: String?, separateBy: String): ArrayList<Long> {
        val outputList: ArrayList<Long> = ArrayList()

        if (TextUtils.isEmpty(value)) {
            return outputList
        }

        val splits = value?.split(separateBy) ?: emptyList()

        splits.forEach {
            val longValue = toLongOrNull(it)
            if (longValue != null) outputList.add(longValue)
        }

        return outputList
    }

    fun toStringList(value: String?, separateBy: String): List<String> {
        // Empty input gives an empty list. Empty pieces between two separators are kept as "".
        return if (TextUtils.isEmpty(value)) emptyList() else value!!.split(separateBy)
    }

    /**
     * Convert from long list to a comma separated [String].
     */
    fun fromLongListToString(list: List<Long>?): String? {

        // Null or empty input returns "" and never null, even though the return type allows null.
        if (list.isNullOrEmpty()) {
            return ""
        }

        val stringBuilder = StringBuilder()

        // The separator goes only between items, so [1, 2, 3] gives "1, 2, 3".
        for ((index, value) in list.withIndex()) {

            stringBuilder.append(value)

            if (index != list.lastIndex) {
                stringBuilder.append(", ")
            }
        }

        return stringBuilder.toString()
    }

    /**
     * Reads the UTC [second] through a calendar switched to the device time zone.
     */
    fun toClientDate(second: Long): Long {
        return try {
            val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = second * 1000
            val userTimeZone = Calendar.getInstance()
            calendar.timeZone = userTimeZone.timeZone
            calendar.timeInMillis / 1000
        } catch (e: Exception) {
            second
        }
    }

    /**
     * Calculate and return count down time of duration from now to [timeInSecond] as Array of [Int] in order Day, Hour, Minute, Second
     */
    fun countDownTime(timeInSecond: Long, isUTC: Boolean = true): Array<Int>? {
        // When isUTC is true, the target time is first passed through toClientDate. The result is
        // then compared with the current epoch seconds.
        val finalTime = if (isUTC) toClientDate(timeInSecond) else timeInSecond
        val remaining = finalTime - System.currentTimeMillis() / 1000

        // A target that is now or in the past gives null, not an array of zeros.
        if (remaining <= 0) {
            return null
        }

        // For example, 90061 remaining seconds split into 1 day, 1 hour, 1 minute and 1 second.
        val day = getDay(remaining)
        val hour = getHour(remaining, day)
        val minute = getMinute(remaining, day, hour)
        val second = getSecond(remaining, day, hour, minute)

        return arrayOf(day, hour, minute, second)
    }

    fun getDay(remaining: Long) = (remaining / DAY_IN_SECOND).toInt()

    fun getHour(remaining: Long, day: Int): Int {
        return ((remaining - day * DAY_IN_SECOND) / HOUR_IN_SECOND).toInt()
    }

    fun getMinute(remaining: Long, day: Int, hour: Int): Int {
        return ((remaining - day * DAY_IN_SECOND - hour * HOUR_IN_SECOND) / MINUTE_IN_SECOND).toInt()
    }

    fun getSecond(remaining: Long, day: Int, hour: Int, minute: Int): Int {
        return (remaining - day * DAY_IN_SECOND - hour * HOUR_IN_SECOND - minute * MINUTE_IN_SECOND).toInt()
    }

    fun copyToClipBoard(context: Context, text: String, toastMessage: String? = null) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Copied code" is only the clip's label. The clipboard content is text.
        val clip = ClipData.newPlainText("Copied code", text)
        clipboard.setPrimaryClip(clip)
        // The toast is shown on every call, including when toastMessage is left null.
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
    }

    @Deprecated("Using the [HtmlTextView] instead")
    fun applyHtmlToTextView(tv: TextView?, html: String, imageGetter: Html.ImageGetter? = null) {

        if (tv == null) {
            return
        }

        // Without this, links in the rendered HTML would not respond to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (imageGetter == null) {
                // FROM_HTML_MODE_COMPACT needs API 24, which is why older devices take the
                // deprecated branch below.
                tv.text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
            } else {
                tv.text =
                    Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, imageGetter, object: Html.TagHandler{
                        // This handler does nothing, so tags that Html does not support add no
                        // styling, and the text inside them is kept.
                        override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {

                        }

                    })
            }

        } else {
            if (imageGetter == null) {
                @Suppress("DEPRECATION") tv.text = Html.fromHtml(html)
            } else {
                @Suppress("DEPRECATION") tv.text = Html.fromHtml(html, imageGetter, object: Html.TagHandler{
                    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {

                    }

                })
            }

        }
    }

    /**
     * Create text with style: Striker-though
     * @param price String which needs to be set style
     * @param savePercent Int - percent of saved price
     */
    fun buildOriginalSaleOffPriceString(price: String, savePercent: Int): SpannableStringBuilder {
        // For example, price "9.99" and 20 give "9.99 -20%". The strikethrough then covers "9.99",
        // and the colour covers "-20%".
        val priceContent = "$price -$savePercent%"
        // This is always 0, because priceContent starts with price.
        val startIndex = priceContent.indexOf(price)
        val formattedPrice = SpannableStringBuilder(priceContent)

        // Set line through to original price
        formattedPrice.setSpan(
            StrikethroughSpan(),
            startIndex,
            startIndex + price.length,
            0
        )
        // The +1 skips the space, so the colour starts at the minus sign and runs to the end.
        formattedPrice.setSpan(
            ForegroundColorSpan(Color.parseColor("#bf3825")),
            startIndex + price.length + 1,
            priceContent.length,
            0
        )
        return formattedPrice
    }

    fun getEarnFreeCallAnimPathList(context: Context, numberOfFreeCall: Int): ArrayList<String> {
        val resultList: ArrayList<String> = ArrayList()

        try {
            // Only the number of files in the asset folder is used. The paths returned are named
            // by index, so a folder with three files gives ".../0.png", ".../1.png" and
            // ".../2.png", whatever the real file names are.
            val frameImageUrlList = context.assets.list("free-call/x$numberOfFreeCall")

            if (frameImageUrlList.isNullOrEmpty()) {
                return resultList
            }

            for (i in frameImageUrlList.indices) {
                resultList.add("free-call/x$numberOfFreeCall/${i}.png")
            }

        } catch (e: Exception) {
            // A failed asset listing is logged, and the list built so far is returned, usually
            // empty.
            e.printStackTrace()
        }

        return resultList
    }

    /**
     * Convert the [second] to time text. Expected time format: HH:MM:SS.
     *
     * If second more than an hour, time text is in format HH:MM:SS.
     * If the second more than the minute and less than an hour, time text is in format MM:SS.
     * If the second less or equal 0, time text is in format 00:00.
     */
    fun secondToTime(srcSecond: Int): String {
        var time = "00:00"

        when {
            // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
            srcSecond >= HOUR_IN_SECOND -> {
                val hour = srcSecond / HOUR_IN_SECOND
                val minute: Int =
                    srcSecond % HOUR_IN_SECOND / MINUTE_IN_SECOND

                time = String.format(
                    "%02d:%02d:%02d", hour.toLong(), minute.toLong(),
                    srcSecond - hour * HOUR_IN_SECOND - minute * MINUTE_IN_SECOND
                )
            }
            // For example, 125 gives "02:05".
            srcSecond >= MINUTE_IN_SECOND -> {
                val minute = srcSecond / MINUTE_IN_SECOND

                time = String.format(
                    "%02d:%02d",
                    minute.toLong(), srcSecond - minute * MINUTE_IN_SECOND
                )
            }
            // For example, 45 gives "00:45". Zero or negative input skips every branch and stays
            // "00:00".
            srcSecond > 0 -> {
                time = String.format("00:%02d", srcSecond.toLong())
            }
        }


        return time
    }

    /**
     * Parse the time from date string of GMT+0 to GMT+currentTimeZone
     */
    fun formatDateWithCurrentTimeZone(dateStr: String?, format: TimeFormat = TimeFormat.DEFAULT_DATE_FORMAT): String? {
        if (TextUtils.isEmpty(dateStr)) return null
        // The text must match the server pattern and is read as GMT, then formatted in the device
        // zone. Text that does not parse gives null.
        val date = stringToDate(dateStr!!)
        date?.let {
            val format = SimpleDateFormat(format.value, Locale.ENGLISH)
            format.timeZone = TimeZone.getDefault()
            return format.format(date)
        }
        return null
    }

    fun stringToDate(dateStr: String): Date? {
        return try {
            // Only ParseException is caught, so any other exception from parse still reaches the
            // caller.
            mSdfGMT.parse(dateStr)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Format the [fullName], masking it with asterisks unless it is displayed in full
     * @param isDisplayFull The boolean value determine to show full or not
     * @param fullName The full name which needs to be formatted
     */
    fun formatDisplayName(isDisplayFull: Boolean = true, fullName: String): String {
        // When masked, names of one character or less become five asterisks. Names of two to five
        // characters keep two characters, so "Bob" becomes "Bo*****". Longer names keep five, so
        // "Alexander" becomes "Alexa*****".
        val length = fullName.length
        var returnName = fullName

        if (!isDisplayFull) {
            returnName = if (length <= 1) {
                buildAsterisk(5)
            } else if (2 > length || 5 < length) {
                val remainStr = fullName.substring(0, 5)
                remainStr + buildAsterisk(5)
            } else {
                val remainStr = fullName.substring(0, 2)
                remainStr + buildAsterisk(5)
            }
        }

        return returnName
    }

    fun buildMediaOfChatUrl(path: String?) = "https://chat-media.example/" + (path ?: "")

    /**
     * Formats a timestamp for a chat message.
     *
     * @param context The application context.
     * @param msg The message object containing timestamp information.
     * @return A formatted timestamp string.
     */
    fun formatMessageReceivedTime(context: Context, msg: Message): String {
        val timeInSecond = getTimeInSecond(msg)
        // This is the age of the message in seconds, computed as now minus the message time.
        val remaining = System.currentTimeMillis() / 1000 - timeInSecond

        val day = getDay(remaining)
        val hour = getHour(remaining, day)
        val minute = getMinute(remaining, day, hour)

        return when {
            // A message a day old or older shows a month and day. A younger message with at least
            // one full minute shows a clock time. Anything under a minute shows the "just now"
            // string.
            day >= 1 -> {
                formatDate(
                    timeInSecond.toString(),
                    TimeFormat.LAST_MESSAGE_RECEIVED_OVER_DAY_TIME_FORMAT
                ).orEmpty()
            }
            hour >= 1 || minute >= 1 -> {
                formatDate(
                    timeInSecond.toString(),
                    TimeFormat.LAST_MESSAGE_RECEIVED_IN_DAY_TIME_FORMAT
                ).orEmpty()
            }
            minute < 1 -> {
                context.getString(R.string.lb_just_now)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Formats the last message text for a chat message.
     *
     * @param context The application context.
     * @param msg The message object to be formatted.
     * @param rtcGiftModel The optional RtcGiftModel for gift messages.
     * @param giftModel The optional GiftModel for gift messages.
     * @return A formatted string representing the last message.
     */
    fun formatLastMessageText(context: Context, msg: Message, rtcGiftModel: RtcGiftModel?, giftModel: GiftModel?): String {
        // metaData is read only for plain messages. Gift messages are built from the gift models
        // instead.
        val metaData = msg.metaValuesAsMap
        val metaMessageType = getMetaMessageType(msg)

        return if (metaMessageType == MessageType.GIFT) {
            var numberOfGift = 0
            var giftName = ""

            // The quantity and the gift name are filled only when rtcGiftModel is present.
            // Otherwise the text shows 0 and an empty name.
            rtcGiftModel?.let {
                numberOfGift = it.quantity
                giftName = giftModel?.giftName ?: ""
            }

            // The name comes from the first thread user who is not the current user, so for gifts
            // both branches use the other participant's name.
            var name = msg.thread.users.firstOrNull { !it.isMe }?.name ?: ""

            // Names longer than 12 characters are cut to 12 and get "...", so the chat-list
            // preview stays short.
            if (name.length > 12) {
                name = name.substring(0, 12) + "..."
            }

            if (msg.sender.isMe) {
                context.getString(
                    R.string.lb_last_message_gift_send_by_me,
                    name,
                    numberOfGift.toString(),
                    giftName
                )
            } else {
                context.getString(
                    R.string.lb_last_message_gift_send_by_participant,
                    name,
                    numberOfGift.toString(),
                    giftName
                )
            }
        } else {
            when {
                // The sender's own messages show "original_text", and other messages show "text".
                // A missing key gives "".
                msg.sender.isMe -> {
                    metaData["original_text"]?.toString() ?: ""
                }
                else -> {
                    metaData["text"]?.toString() ?: ""
                }
            }
        }
    }

    /**
     * Each enum contain the value of a kind of time format and implement the getter method to retrieve that value
     */
    enum class TimeFormat(val format: String) {
        DEFAULT_TIME_FORMAT("MM/dd/yyyy"),
        VIDEO_CHAT_HISTORY_END_TIME_FORMAT("dd/MM/yyyy, hh:mmaaa"),
        STORE_SUBSCRIPTION_PERIOD_TIME_FORMAT("MMM d, yyyy hh:mmaaa"),
        /**
         * The quoted 'Z' is matched only as a literal character, which is why the formatter that
         * uses this pattern sets GMT itself.
         */
        SERVER_DATE_TIME_FORMAT("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        DEFAULT_DATE_FORMAT("MM/dd/yyyy"),
        MESSAGE_LAST_MESSAGE_TIME_FORMAT("HH:mm"),
        SUSPENDED_TIME_FORMAT("hh:mm dd/MM"),
        CHAT_LAST_ONLINE("MMMM dd"),
        CHAT_LIST_LAST_ONLINE("MMM dd"),
        /**
         * aaa adds the AM/PM marker after the minutes, with no space between them.
         */
        LAST_MESSAGE_RECEIVED_IN_DAY_TIME_FORMAT("h:mmaaa"),
        LAST_MESSAGE_RECEIVED_OVER_DAY_TIME_FORMAT("MMMM d");

        /**
         * This returns the same text as format, so callers can use either one.
         */
        val value: String
            get() = format
    }
}
