/*
 * Routes analytics calls from the app to Firebase Analytics, Tenjin and CleverTap through one
 * lazily created singleton, and keeps small per-user records in a private SharedPreferences file.
 * Each send method takes a vararg of Type values and runs one branch per listed backend, so the
 * caller picks the destinations on every call. Profile reads come back from CleverTap's stored
 * user properties and are converted to numbers, strings or Yes-flags, with zero or empty
 * fallbacks. Local records are stored under keys prefixed with the Identity value CleverTap
 * reports, so they stay separate per user. The first-of-the-day getters read and overwrite a
 * stored date in one step, so their result depends on how many times they were already read that
 * day.
 */
package com.pririlin.moco360.analytic

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.pririlin.moco360.base.model.Environment
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.extention.toHashMap
import com.tenjin.android.TenjinSDK
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The private constructor means every caller shares the one instance handed out by getInstance,
 * and with it the same preferences file and SDK handles.
 */
class PulseAnalytics private constructor() {
    
    /**
     * Opened on the first local read or write, using the application context so the handle stays
     * valid for the whole process.
     */
    private val mSharePrefs: SharedPreferences by lazy {
        Moco360Application.app.getSharedPreferences("pulse_analytic", Context.MODE_PRIVATE)
    }
    
    /**
     * A new formatter is built on each read because SimpleDateFormat is not thread-safe and must
     * not be shared. Locale.ENGLISH keeps the digits ASCII whatever the device language is. The
     * default time zone decides where one day ends. The string is only ever compared for equality
     * against a stored copy.
     */
    private val mCurrentDateString: String
        get() {
            val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)
            return sdf.format(Date())
        }

    private val mFirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(Moco360Application.app)
    }

    /**
     * The SDK is created and connected on the first access. track and tenjinTransaction touch it
     * only in production, so elsewhere it is never created unless connectTenjin is called.
     */
    private val mTenjinAnalytic by lazy {
        TenjinSDK.getInstance(Moco360Application.app, "YOUR_TENJIN_API_KEY").apply {
            connect()
        }
    }

    /**
     * Fetched eagerly when the singleton is built and may be null. Every use goes through ?., so a
     * null instance makes profile reads fall back to 0, 0f or "" and makes pushes do nothing.
     */
    private val mCTAnalytics: CleverTapAPI? = CleverTapAPI.getDefaultInstance(Moco360Application.app)

    /**
     * Passed as vararg to the send methods to choose which backends a single call reaches.
     */
    enum class Type {
        FIREBASE,
        TENJIN,
        CLEVER_TAP
    }
    
    /**
     * The private keys hold last-seen dates for the first-of-the-day checks. The public keys name
     * locally stored Int counters. A key must always be written with one value type, because
     * SharedPreferences getInt or getString throws ClassCastException when the stored value has a
     * different type.
     */
    companion object {
        // user
        private const val LAST_LOGIN = "LAST_LOGIN"
        private const val START_FIRST_MALE_SESSION_OF_THE_DAY = "START_FIRST_MALE_SESSION_OF_THE_DAY"
        private const val START_FIRST_FEMALE_SESSION_OF_THE_DAY = "START_FIRST_FEMALE_SESSION_OF_THE_DAY"
        
        private const val SEND_FIRST_GIFT_OF_THE_DAY = "SEND_FIRST_GIFT_OF_THE_DAY"
        private const val SEND_FIRST_GIFT_OF_THE_DAY_IN_DISCOVER_CALL = "SEND_FIRST_GIFT_OF_THE_DAY_IN_DISCOVER_CALL"
        private const val SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CALL = "SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CALL"
        private const val SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CHAT = "SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CHAT"

        const val TAP_CAMERA_3_TIMES = "TAP_CAMERA_3_TIMES"
        const val COIN_POPUP_VIEW_2_TIME = "COIN_POPUP_VIEW_2_TIME"
        const val COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES = "COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES"
        const val SPECIAL_OFFER_VIEW_2_TIME = "SPECIAL_OFFER_VIEW_2_TIME"
        const val OUT_OF_COIN_POPUP_VIEW_2_TIME = "OUT_OF_COIN_POPUP_VIEW_2_TIME"
        const val MULTI_SUBS_POPUP_VIEW_2_TIME = "MULTI_SUBS_POPUP_VIEW_2_TIME"
        const val PLATINUM_STORE_VIEW_2_TIME = "PLATINUM_STORE_VIEW_2_TIME"
        const val VIP_STORE_VIEW_2_TIME = "VIP_STORE_VIEW_2_TIME"
        const val GIFT_STORE_VIEW_2_TIME = "GIFT_STORE_VIEW_2_TIME"
        const val COIN_STORE_VIEW_2_TIME = "COIN_STORE_VIEW_2_TIME"
        const val PROPERTY_STORE_VIEW_2_TIME = "PROPERTY_STORE_VIEW_2_TIME"
        const val VIP_POPUP_VIEW_2_TIME = "VIP_POPUP_VIEW_2_TIME"
        const val PLATINUM_POPUP_VIEW_2_TIME = "PLATINUM_POPUP_VIEW_2_TIME"
        const val DAILY_FREE_FEMALE_TASK_POPUP_VIEW_2_TIME = "DAILY_FREE_FEMALE_TASK_POPUP_VIEW_2_TIME"

        private const val LAST_SCREEN = "LAST_SCREEN"

        /**
         * Volatile makes an instance assigned by one thread visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: PulseAnalytics? = null
        /**
         * Double-checked locking: the first check avoids the lock once the instance exists, and
         * the second check inside synchronized ensures that two racing threads still create only
         * one instance.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: PulseAnalytics().also { instance = it }
        }
    }

    /**
     * Returns "" when CleverTap is null or holds no String Identity. Local keys then start with a
     * bare underscore, so records written before identify differ from those written after it.
     */
    val userId: String
        get() = getPropertyAsString("Identity")

    /**
     * App Opened
     */
    val totalAppOpen: Long
        get() = getPropertyAsLong("App Opened")

    /**
     * Total Time Spent In Discovery
     */
    val totalTimeInDiscoverInMinute: Float
        get() = getPropertyAsFloat("Time On Discovery")

    /**
     * "Total Ad Watched",
     */
    val totalAdsWatched: Long
        get() = getPropertyAsLong("Amount Of Ads watched")

    /**
     * Total failed join to room
     */
    val totalFailedJoinToRoom: Long
        get() = getPropertyAsLong("Number Of Failed Matches")

    /**
     * "Total failed match"
     */
    val totalFemaleMatchFailedJoinToRoom: Long
        get() = getPropertyAsLong("Female Sessions Connect Failed")

    /**
     * "Total success match"
     */
    val totalFemaleMatchSuccessfulJoinToRoom: Long
        get() = getPropertyAsLong("Female Sessions Connected")

    /**
     * "Swipe Count"
     */
    val totalSwipe: Long
        get() = getPropertyAsLong("Total Amount Of Swipes")

    /**
     * "Failed Transaction"
     */
    val totalFailedTransaction: Long
        get() = getPropertyAsLong("Amount Of Failed Transactions")

    /**
     * "Total Private Chat Initiated"
     */
    val totalPrivateChatInitialed: Long
        get() = getPropertyAsLong("Total Private Chat Initiated")

    /**
     * "Total Discovery Chat Received"
     */
    val totalDiscoverChatReceived: Long
        get() = getPropertyAsLong("Total Discovery Chat Received")

    /**
     * "Total Discovery Chat Sent"
     */
    val totalDiscoverChatSent: Long
        get() = getPropertyAsLong("Total Discovery Chat Sent")

    /**
     * "Total Private Chat Sent"
     */
    val totalPrivateChatSent: Long
        get() = getPropertyAsLong("Total Private Chat Sent")

    /**
     * "Total Private Chat Received"
     */
    val totalPrivateChatReceived: Long
        get() = getPropertyAsLong("Total Private Chat Received")

    /**
     * "Has Bought Property"
     */
    val hasBoughtProperty: Boolean
        get() = getPropertyAsString("Has Bought Property") == "Yes"

    /**
     * "Has Send Gift In Discover Call"
     */
    val hasSentGiftInDiscoverCall: Boolean
        get() = getPropertyAsString("Has Sent Gift In Discover Call") == "Yes"

    /**
     * is Has Send Gift In Private Call
     */
    val hasSentGiftInPrivateCall: Boolean
        get() = getPropertyAsString("Has Sent Gift In Private Call") == "Yes"

    /**
     * Has Send Gift In Private Chat
     */
    val hasSentGiftInPrivateChat: Boolean
        get() = getPropertyAsString("Has Sent Gift In Private Chat") == "Yes"

    /**
     * Tap Camera 3 Times
     */
    val tapCamera3Times: Int
        get() = getValueLocally(TAP_CAMERA_3_TIMES, 0)

    /**
     * Coin Popup Viewed 2 Times
     */
    val coinPopupViewed2Times: Int
        get() = getValueLocally(COIN_POPUP_VIEW_2_TIME, 0)


    /**
     * Click Coin Store From Gift Store
     */
    val coinStoreFromGiftStoreViewed2Times: Int
        get() = getValueLocally(COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES, 0)


    /**
     * Special Offer Popup Viewed 2 Times
     */
    val specialOfferPopupViewed2Times: Int
        get() = getValueLocally(SPECIAL_OFFER_VIEW_2_TIME, 0)


    /**
     * Out Of Coins Viewed 2 Times
     */
    val outOfCoinPopupViewed2Times: Int
        get() = getValueLocally(OUT_OF_COIN_POPUP_VIEW_2_TIME, 0)

    /**
     * Multi-Subs Viewed 2 times
     */
    val multiSubsPopupViewed2Times: Int
        get() = getValueLocally(MULTI_SUBS_POPUP_VIEW_2_TIME, 0)

    /**
     * Platinum Store Opened 2 times
     */
    val platinumStoreViewed2Times: Int
        get() = getValueLocally(PLATINUM_STORE_VIEW_2_TIME, 0)


    /**
     * VIP Store Opened 2 times
     */
    val vipStoreViewed2Times: Int
        get() = getValueLocally(VIP_STORE_VIEW_2_TIME, 0)


    /**
     * Gift Store Opened 2 times
     */
    val giftStoreViewed2Times: Int
        get() = getValueLocally(GIFT_STORE_VIEW_2_TIME, 0)

    /**
     * Coin Store Opened 2 times
     */
    val coinStoreViewed2Times: Int
        get() = getValueLocally(COIN_STORE_VIEW_2_TIME, 0)

    /**
     * Property Store Opened 2 times
     */
    val propertyStoreViewed2Times: Int
        get() = getValueLocally(PROPERTY_STORE_VIEW_2_TIME, 0)

    /**
     * VIP Popup Opened 2 times
     */
    val vipPopupViewed2Times: Int
        get() = getValueLocally(VIP_POPUP_VIEW_2_TIME, 0)

    /**
     * Platinum Popup Opened 2 times
     */
    val platinumPopupViewed2Times: Int
        get() = getValueLocally(PLATINUM_POPUP_VIEW_2_TIME, 0)

    /**
     * Daily Free Female Task 2 times
     */
    val dailyFreeFemaleTaskPopupViewed2Times: Int
        get() = getValueLocally(DAILY_FREE_FEMALE_TASK_POPUP_VIEW_2_TIME, 0)

    /**
     * Last screen
     */
    val lastScreen: String?
        get() = getValueLocally(LAST_SCREEN, null)

    /**
     * Is First Time In The Day Login
     */
    val isLoginFirstTimeOfTheDay: Boolean
        get() {
            // This getter has a side effect, because it stores today's date before returning. A
            // null (never stored) or older date gives true, and any further read on the same day
            // gives false. Reading it twice in a row therefore returns true and then false.
            val lastLogin = getValueLocally(LAST_LOGIN, null)
            val currentDate = mCurrentDateString
            updateValueLocally(LAST_LOGIN, currentDate)
            return lastLogin != currentDate
        }

    /**
     * Uses the same read-then-overwrite pattern as the login check, and so do the other
     * first-of-the-day getters below, each with its own key so that male sessions, female sessions
     * and each gift context are counted independently.
     */
    val isStartFirstMaleSessionOfTheDay: Boolean
        get() {
            val lastTime = getValueLocally(START_FIRST_MALE_SESSION_OF_THE_DAY, null)
            val currentDate = mCurrentDateString
            updateValueLocally(START_FIRST_MALE_SESSION_OF_THE_DAY, currentDate)
            return lastTime != currentDate
        }

    val isStartFirstFemaleSessionOfTheDay: Boolean
        get() {
            val lastTime = getValueLocally(START_FIRST_FEMALE_SESSION_OF_THE_DAY, null)
            val currentDate = mCurrentDateString
            updateValueLocally(START_FIRST_FEMALE_SESSION_OF_THE_DAY, currentDate)
            return lastTime != currentDate
        }

    val isSendFirstGiftOfTheDay: Boolean
        get() {
            val lastTime = getValueLocally(SEND_FIRST_GIFT_OF_THE_DAY, null)
            val currentDate = mCurrentDateString
            updateValueLocally(SEND_FIRST_GIFT_OF_THE_DAY, currentDate)
            return lastTime != currentDate
        }

    val isSendFirstGiftOfTheDayInDiscoverCall: Boolean
        get() {
            val lastTime = getValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_DISCOVER_CALL, null)
            val currentDate = mCurrentDateString
            updateValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_DISCOVER_CALL, currentDate)
            return lastTime != currentDate
        }

    val isSendFirstGiftOfTheDayInPrivateCall: Boolean
        get() {
            val lastTime = getValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CALL, null)
            val currentDate = mCurrentDateString
            updateValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CALL, currentDate)
            return lastTime != currentDate
        }

    val isSendFirstGiftOfTheDayInPrivateChat: Boolean
        get() {
            val lastTime = getValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CHAT, null)
            val currentDate = mCurrentDateString
            updateValueLocally(SEND_FIRST_GIFT_OF_THE_DAY_IN_PRIVATE_CHAT, currentDate)
            return lastTime != currentDate
        }


    /**
     * Any Number is accepted, so Int, Long or Double properties all work. A Double of 12.7 becomes
     * 12 by truncation, and a missing value, a String or a null CleverTap instance gives 0.
     */
    private fun getPropertyAsLong(key: String): Long {
        val count = mCTAnalytics?.getProperty(key)
        return if (count is Number) {
            count.toLong()
        } else 0
    }

    /**
     * Follows the same rules as the Long reader but keeps the fraction, so 12.7 stays 12.7.
     */
    private fun getPropertyAsFloat(key: String): Float {
        val count = mCTAnalytics?.getProperty(key)
        return if (count is Number) {
            count.toFloat()
        } else 0f
    }

    /**
     * Only a String counts here. A numeric property returns "" rather than being converted, which
     * makes the Yes-flag getters false.
     */
    private fun getPropertyAsString(key: String): String {
        val result = mCTAnalytics?.getProperty(key)
        return if (result is String) {
            result
        } else ""
    }

    /**
     * Only the FIREBASE branch makes a call here, and passing no types only logs.
     */
    fun setUserProperty(propName: String, value: String, vararg types: Type) {
        Logger.d("PulseAnalytics -> setUserProperty -> propName: $propName, value: $value, types: ${types.asList()}")
        types.forEach {
            when (it) {
                Type.FIREBASE -> {
                    mFirebaseAnalytics.setUserProperty(propName, value)
                }
                Type.TENJIN -> {

                }
                Type.CLEVER_TAP -> {

                }
            }
        }
    }

    /**
     * For CLEVER_TAP this writes the same Identity profile property that userId reads back, and so
     * it sets the prefix used for all local keys.
     */
    fun identify(userId: String, vararg types: Type) {
        Logger.d("PulseAnalytics -> setUserId -> userId: $userId, types: ${types.asList()}")
        types.forEach {
            when (it) {
                Type.FIREBASE -> {
                    mFirebaseAnalytics.setUserId(userId)
                }
                Type.TENJIN -> {

                }
                Type.CLEVER_TAP -> {
                    updateProfile(
                        "Identity",
                        userId,
                        Type.CLEVER_TAP
                    )
                }
            }
        }
    }

    /**
     * Add a single property to the User Profile
     *
     * @param key   The property key
     * @param value The property value
     */
    fun updateProfile(key: String, value: Any, vararg types: Type) {
        // Wraps the single pair in a one-entry map so that both overloads share one push path.
        val map = HashMap<String, Any>()
        map[key] = value
        updateProfile(map, *types)
    }

    /**
     * Add multiple properties to the User Profile
     *
     * @param map The Map containing the keys and values to be updated to the User Profile
     */
    fun updateProfile(map: Map<String, Any>, vararg types: Type) {
        Logger.d("PulseAnalytics -> updateProfile -> map: $map types: ${types.asList()}")
        types.forEach {
            when (it) {
                // Only CLEVER_TAP pushes the map. Every other type falls into the else branch and
                // is ignored.
                Type.CLEVER_TAP -> {

                    mCTAnalytics?.pushProfile(map)
                }
                else -> {
                }
            }
        }
    }

    fun setCurrentScreen(
        activity: Activity,
        screenName: String,
        screenClassOverride: String,
        vararg types: Type
    ) {
        // Skips screens that are closing, so no screen is reported for an activity that is being
        // torn down.
        if (activity.isFinishing) return
        Logger.d("PulseAnalytics -> setCurrentScreen -> screenName: $screenName, screenClassOverride: $screenClassOverride, types: ${types.asList()}")
        // Firebase requires setCurrentScreen on the main thread. runOnUiThread runs the block at
        // once when already there and posts it otherwise, so the types loop may finish after this
        // method returns.
        activity.runOnUiThread {
            types.forEach {
                when (it) {
                    Type.FIREBASE -> {
                        mFirebaseAnalytics.setCurrentScreen(
                            activity,
                            screenName,
                            screenClassOverride
                        )
                    }
                    Type.TENJIN -> {
                    }
                    Type.CLEVER_TAP -> {
                        // Stores the name under the per-user LAST_SCREEN key, which is read back
                        // by lastScreen.
                        updateValueLocally(
                            LAST_SCREEN,
                            screenName
                        )
                    }
                }
            }
        }
    }

    /**
     * On the first call this access runs the lazy initializer, which already connects, and then
     * connect is called on that instance again.
     */
    fun connectTenjin() {
        mTenjinAnalytic.connect()
    }

    fun tenjinTransaction(
        iapId: String,
        currencyCode: String,
        quantity: Int,
        unitPrice: Double,
        purchaseData: String,
        dataSignature: String
    ) {
        // Purchases go to Tenjin only when Environment reports production. Otherwise only a
        // warning is logged.
        if (canSentToTenjin()) {
            Logger.d("PulseAnalytics -> tenjinTransaction -> ipaId: $iapId, currencyCode: $currencyCode, quantity: $quantity, unitPrice: $unitPrice, purchaseData: $purchaseData, dataSignature: $dataSignature")
            mTenjinAnalytic.transaction(
                iapId,
                currencyCode,
                quantity,
                unitPrice,
                purchaseData,
                dataSignature
            )
        } else {
            Logger.w("PulseAnalytics -> tenjinTransaction -> Don't send to tenjin because it's not Production version")
        }
        // The separator is logged in both branches, marking the end of each call in the log.
        Logger.d("PulseAnalytics -> tenjinTransaction ============================================================================")
    }

    /**
     * Public so that callers can check the same production gate before preparing Tenjin data.
     */
    fun canSentToTenjin(): Boolean {
        return Environment.isProduction()
    }

    /**
     * When no types are given, the event goes to all three backends.
     */
    fun track(
        name: String,
        properties: Bundle?,
        vararg types: Type = arrayOf(Type.FIREBASE, Type.TENJIN, Type.CLEVER_TAP)
    ) {
        Logger.d("PulseAnalytics -> track: $name, properties: $properties, types: ${types.asList()}")
        types.forEach {
            when (it) {
                Type.FIREBASE -> {
                    // Firebase event names get underscores in place of spaces, so "Coin Purchased"
                    // is logged as "Coin_Purchased". Tenjin and CleverTap receive the name
                    // unchanged.
                    mFirebaseAnalytics.logEvent(name.replace(" ", "_"), properties)
                }
                Type.TENJIN -> {
                    if (canSentToTenjin()) {
                        // Tenjin receives only the name, with a fixed value of 0, and the
                        // properties are not sent.
                        mTenjinAnalytic.eventWithNameAndValue(name, 0)
                    } else {
                        Logger.w("PulseAnalytics -> tenjinTransaction -> Don't send to tenjin because it's not Production version")
                    }
                }
                Type.CLEVER_TAP -> {
                    // A null Bundle uses the name-only push, so no empty map is built.
                    if (properties == null) {
                        mCTAnalytics?.pushEvent(name)
                    } else {
                        // The Bundle is turned into a map by the toHashMap extension and cast for
                        // CleverTap's Map<String, Any> signature.
                        mCTAnalytics?.pushEvent(name, properties.toHashMap() as Map<String, Any>?)
                    }
                }
            }
        }
        Logger.d("PulseAnalytics -> track ============================================================================")
    }

    /**
     * With userId "42" and key LAST_SCREEN, the stored key is "42_LAST_SCREEN". Each call asks
     * CleverTap for the Identity again.
     */
    private fun getLocalKey(key: String): String {
        return "${userId}_$key"
    }

    /**
     * Update local record
     */
    fun updateValueLocally(key: String, value: Long) {
        // commit writes synchronously before returning, so a later read in the same call chain
        // sees the value. Its Boolean result is not checked.
        mSharePrefs.edit().also {
            it.putLong(getLocalKey(key), value)
        }.commit()
    }

    /**
     * Get local record
     */
    fun getValueLocally(key: String, default: Long): Long {
        // Returns the default when the key is absent, and throws ClassCastException if the key was
        // stored with another type.
        return mSharePrefs.getLong(getLocalKey(key), default)
    }

    /**
     * Update local record
     */
    fun updateValueLocally(key: String, value: Int) {
        mSharePrefs.edit().also {
            it.putInt(getLocalKey(key), value)
        }.commit()
    }

    /**
     * Get local record
     */
    fun getValueLocally(key: String, default: Int): Int {
        // The Int counters use this reader with default 0, so a counter that was never written
        // reads as 0.
        return mSharePrefs.getInt(getLocalKey(key), default)
    }


    /**
     * Update local record
     */
    fun updateValueLocally(key: String, value: String) {
        mSharePrefs.edit().also {
            it.putString(getLocalKey(key), value)
        }.commit()
    }

    /**
     * Get local record
     */
    fun getValueLocally(key: String, default: String?): String? {
        // A null default lets callers tell an absent record apart from a stored string, which the
        // first-of-the-day getters depend on.
        return mSharePrefs.getString(getLocalKey(key), default)
    }
}
