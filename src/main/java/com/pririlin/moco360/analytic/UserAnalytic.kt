/*
 * Records per-user analytics as running counters, a timer for time spent in discovery, and single
 * events, all sent through the inherited mAnalytics object. Each counter lives in an in-memory
 * field that starts at zero. The first increment after start-up or reset() seeds that field from
 * the total mAnalytics reports, adds one and sends the new value as a profile property keyed by a
 * User constant. Time in discovery counts only when startTimeInDiscover runs before
 * endTimeInDiscover. Events and identify go to both the FIREBASE and CLEVER_TAP types, and profile
 * updates go to CLEVER_TAP only.
 */
package com.pririlin.moco360.analytic

import android.os.Build
import android.os.Bundle

import com.pririlin.moco360.BuildConfig
import com.pririlin.moco360.analytic.PulseAnalytics.Type
import com.pririlin.moco360.analytic.User.Companion.CURRENCY
import com.pririlin.moco360.analytic.User.Companion.DEVICE_NAME
import com.pririlin.moco360.analytic.User.Companion.FREE_FEMALE_SECTION_ENABLED
import com.pririlin.moco360.analytic.User.Companion.HAS_BOUGHT_PROPERTY
import com.pririlin.moco360.analytic.User.Companion.HAS_SENT_GIFT_IN_DISCOVER_CALL
import com.pririlin.moco360.analytic.User.Companion.HAS_SENT_GIFT_IN_PRIVATE_CALL
import com.pririlin.moco360.analytic.User.Companion.HAS_SENT_GIFT_IN_PRIVATE_CHAT
import com.pririlin.moco360.analytic.User.Companion.LANGUAGE
import com.pririlin.moco360.analytic.User.Companion.PLATFORM
import com.pririlin.moco360.analytic.User.Companion.TOTAL_ADS_WATCHED
import com.pririlin.moco360.analytic.User.Companion.TOTAL_APP_OPENED
import com.pririlin.moco360.analytic.User.Companion.TOTAL_DISCOVER_CHAT_RECEIVED
import com.pririlin.moco360.analytic.User.Companion.TOTAL_DISCOVER_CHAT_SENT
import com.pririlin.moco360.analytic.User.Companion.TOTAL_FAILED_FEMALE_CONNECT
import com.pririlin.moco360.analytic.User.Companion.TOTAL_FAILED_MATCHES
import com.pririlin.moco360.analytic.User.Companion.TOTAL_FEMALE_CONNECT
import com.pririlin.moco360.analytic.User.Companion.TOTAL_OF_FAILED_TRANSACTION
import com.pririlin.moco360.analytic.User.Companion.TOTAL_PRIVATE_CHAT_INITIALED
import com.pririlin.moco360.analytic.User.Companion.TOTAL_PRIVATE_CHAT_RECEIVED
import com.pririlin.moco360.analytic.User.Companion.TOTAL_PRIVATE_CHAT_SENT
import com.pririlin.moco360.analytic.User.Companion.TOTAL_SWIPES
import com.pririlin.moco360.analytic.User.Companion.TOTAL_TIME_ON_DISCOVER
import com.pririlin.moco360.analytic.User.Companion.VERSION_CODE
import com.pririlin.moco360.analytic.User.Companion.VERSION_NAME
import com.pririlin.moco360.base.model.DeviceUtils

/**
 * As a Kotlin object there is one shared instance, so every caller updates the same counters
 * below.
 */
object UserAnalytic : BaseAnalytic() {
    /**
     * Progress toward three reverse-camera taps; unlike the totals, it is also written back
     * through updateValueLocally.
     */
    private var mTapCameraCount: Int = 0
    /**
     * The Long totals act as caches of stored values; zero means not yet seeded, which is why each
     * increase method tests <= 0.
     */
    private var mTotalAppOpen: Long = 0
    private var mTotalAdsWatched: Long = 0
    private var mTotalFailedJoinToRoom: Long = 0
    private var mTotalFemaleMatchFailedJoinToRoom: Long = 0
    private var mTotalFemaleMatchSuccessfulJoinToRoom: Long = 0
    private var mTotalSwipe: Long = 0
    private var mTotalFailedTransaction: Long = 0
    /**
     * Accumulated minutes, kept as a Float so fractions of a minute from short visits add up.
     */
    private var mTimeInDiscoverInMinute: Float = 0f
    /**
     * Start time in epoch milliseconds, meaningful only while mHasStartedTimeInDiscover is true.
     */
    private var mStartTimeInDiscover: Long = 0
    private var mHasStartedTimeInDiscover = false
    private var mTotalPrivateChatInitialed: Long = 0
    private var mTotalDiscoverChatReceived: Long = 0
    private var mTotalDiscoverChatSent: Long = 0
    private var mTotalPrivateChatSent: Long = 0
    private var mTotalPrivateChatReceived: Long = 0

    /**
     * Clears the in-memory caches and drops any running discovery timer. A zeroed counter is
     * reseeded from mAnalytics on its next increase, so totals resume from the stored value rather
     * than from zero.
     */
    override fun reset() {
        mTapCameraCount = 0
        mTotalAppOpen = 0
        mTimeInDiscoverInMinute = 0f
        mTotalAdsWatched = 0
        mTotalSwipe = 0
        mTotalFailedTransaction = 0
        mTotalFailedJoinToRoom = 0
        mTotalFemaleMatchFailedJoinToRoom = 0
        mTotalFemaleMatchSuccessfulJoinToRoom = 0
        mHasStartedTimeInDiscover = false
        mStartTimeInDiscover = 0
        mTotalPrivateChatInitialed = 0
        mTotalDiscoverChatReceived = 0
        mTotalDiscoverChatSent = 0
        mTotalPrivateChatSent = 0
        mTotalPrivateChatReceived = 0
    }

    fun identify(userId: String) {
        mAnalytics.identify(userId, Type.FIREBASE, Type.CLEVER_TAP)
    }

    /**
     * Inside mAnalytics.run, updateProfile binds to mAnalytics's map overload, sending all
     * properties to CLEVER_TAP in one call. Currency is added only when DeviceUtils.currencyCode
     * is non-null, and the device name joins manufacturer and model with a space.
     */
    fun updateDefaultProfile() = mAnalytics.run {
        val properties = HashMap<String, Any>()
        properties[LANGUAGE] = DeviceUtils.getDeviceLanguageCode()
        DeviceUtils.currencyCode?.let { properties[CURRENCY] = it }
        properties[DEVICE_NAME] = "${Build.MANUFACTURER} ${Build.MODEL}"
        properties[VERSION_NAME] = BuildConfig.VERSION_NAME
        properties[VERSION_CODE] = BuildConfig.VERSION_CODE
        properties[PLATFORM] = "Android"

        updateProfile(properties, Type.CLEVER_TAP)
    }

    /**
     * Shared sink for every counter and flag below; inside run, the three-argument call binds to
     * mAnalytics and not back to this two-argument method.
     */
    fun updateProfile(key: String, value: Any) = mAnalytics.run {
        updateProfile(key, value, Type.CLEVER_TAP)
    }

    /**
     * Seeds from the stored tapCamera3Times when the local count is zero, fires the event on
     * reaching three and starts over. Example: a stored 2 becomes 3, the event is sent, and the
     * count is set to 0 and saved; a stored 0 becomes 1 and 1 is saved.
     */
    fun trackTapCamera() {
        if (mTapCameraCount <= 0) mTapCameraCount = mAnalytics.tapCamera3Times
        mTapCameraCount++

        if (mTapCameraCount >= 3) {
            mAnalytics.track("Tap Reverse Camera 3 Times", null, Type.FIREBASE, Type.CLEVER_TAP)
            mTapCameraCount = 0
        }
        // Runs after the reset to 0, so the saved value is the count that remains after any event.
        mAnalytics.updateValueLocally("TAP_CAMERA_3_TIMES", mTapCameraCount)
    }

    /**
     * An empty list sends nothing. Issues are joined by commas with no brackets, so ["Audio",
     * "Video"] becomes "Audio,Video" under "Reported Issues".
     */
    fun trackReport(issueList: ArrayList<String>) {
        if (issueList.isEmpty()) return
        val properties = Bundle().apply {
            putString("Reported Issues", issueList.joinToString(",", prefix = "", postfix = ""))
        }

        mAnalytics.track("User Report Popup", properties, Type.FIREBASE, Type.CLEVER_TAP)
    }

    /**
     * A null argument yields a null bundle, so the event is tracked without a "User Reacted"
     * property; true or false goes through boolToString.
     */
    fun trackIdleFor10Mins(hasInteraction: Boolean?) {
        val properties = hasInteraction?.let {
            Bundle().apply { putString("User Reacted", boolToString(it)) }
        }
        mAnalytics.track("Idle For 10 Mins Popup", properties, Type.FIREBASE, Type.CLEVER_TAP)
    }

    /**
     * This pattern is shared by every increase method: a cached 0 is seeded from mAnalytics before
     * the pre-increment. With a stored total of 7, the first call sends 8 and later calls send 9
     * and 10 without rereading the stored total.
     */
    fun increaseAppOpen() {
        if (mTotalAppOpen <= 0) mTotalAppOpen = mAnalytics.totalAppOpen
        updateProfile(TOTAL_APP_OPENED, ++mTotalAppOpen)
    }

    fun increaseAdsWatchSuccessful() {
        if (mTotalAdsWatched <= 0) mTotalAdsWatched = mAnalytics.totalAdsWatched
        updateProfile(TOTAL_ADS_WATCHED, ++mTotalAdsWatched)
    }

    fun increaseFailedJoinToRoom() {
        if (mTotalFailedJoinToRoom <= 0) mTotalFailedJoinToRoom = mAnalytics.totalFailedJoinToRoom
        updateProfile(TOTAL_FAILED_MATCHES, ++mTotalFailedJoinToRoom)
    }

    /**
     * Same seed-then-increment as increaseAppOpen, reported under TOTAL_FAILED_FEMALE_CONNECT.
     */
    fun increaseFemaleMatchFailedJoinToRoom() {
        if (mTotalFemaleMatchFailedJoinToRoom <= 0)
            mTotalFemaleMatchFailedJoinToRoom = mAnalytics.totalFemaleMatchFailedJoinToRoom
        updateProfile(TOTAL_FAILED_FEMALE_CONNECT, ++mTotalFemaleMatchFailedJoinToRoom)
    }

    fun increaseFemaleMatchSuccessfulJoinToRoom() {
        if (mTotalFemaleMatchSuccessfulJoinToRoom <= 0) mTotalFemaleMatchSuccessfulJoinToRoom =
            mAnalytics.totalFemaleMatchSuccessfulJoinToRoom
        updateProfile(TOTAL_FEMALE_CONNECT, ++mTotalFemaleMatchSuccessfulJoinToRoom)
    }

    fun increaseSwipe() {
        if (mTotalSwipe <= 0) mTotalSwipe = mAnalytics.totalSwipe
        updateProfile(TOTAL_SWIPES, ++mTotalSwipe)
    }

    /**
     * Same pattern, reported under TOTAL_OF_FAILED_TRANSACTION.
     */
    fun increaseFailedTransaction() {
        if (mTotalFailedTransaction <= 0) mTotalFailedTransaction =
            mAnalytics.totalFailedTransaction
        updateProfile(TOTAL_OF_FAILED_TRANSACTION, ++mTotalFailedTransaction)
    }

    /**
     * Calling again before endTimeInDiscover restarts the clock, so the earlier interval is
     * discarded, not added.
     */
    fun startTimeInDiscover() {
        mHasStartedTimeInDiscover = true
        mStartTimeInDiscover = System.currentTimeMillis()
    }

    /**
     * The flag makes an end without a start, or a second end, a no-op. Elapsed milliseconds are
     * divided by 60000, so 90000 ms adds 1.5 minutes.
     */
    fun endTimeInDiscover() {
        if (!mHasStartedTimeInDiscover) return
        mHasStartedTimeInDiscover = false
        increaseTimeInDiscoverInMinutes((System.currentTimeMillis() - mStartTimeInDiscover) / (1000f * 60))
    }

    private fun increaseTimeInDiscoverInMinutes(minutes: Float) {
        // Zero or negative spans, such as those from a system clock set back, are dropped before
        // the stored total is read.
        if (minutes <= 0) return
        if (mTimeInDiscoverInMinute <= 0) mTimeInDiscoverInMinute =
            mAnalytics.totalTimeInDiscoverInMinute
        mTimeInDiscoverInMinute += minutes
        // Sends the full running total as a Float, not just the minutes just added.
        updateProfile(TOTAL_TIME_ON_DISCOVER, mTimeInDiscoverInMinute)
    }

    /**
     * Routes by exact screen name, and any other string, case variants included, counts nothing.
     * The two sent counters are private, so this is their only entry point.
     */
    fun increaseChatSent(screen: String) {
        when (screen) {
            "Discover call" -> increaseDiscoverChatSent()
            "Private chat detail" -> increasePrivateChatSent()
        }
    }

    fun increaseDiscoverChatReceived() {
        if (mTotalDiscoverChatReceived <= 0) mTotalDiscoverChatReceived =
            mAnalytics.totalDiscoverChatReceived
        updateProfile(TOTAL_DISCOVER_CHAT_RECEIVED, ++mTotalDiscoverChatReceived)
    }

    private fun increaseDiscoverChatSent() {
        if (mTotalDiscoverChatSent <= 0) mTotalDiscoverChatSent = mAnalytics.totalDiscoverChatSent
        updateProfile(TOTAL_DISCOVER_CHAT_SENT, ++mTotalDiscoverChatSent)
    }

    /**
     * No properties and no guard, so each call sends one event.
     */
    fun trackLowCoinsBalance() {
        mAnalytics.track("Low Coins Balance", null, Type.FIREBASE, Type.CLEVER_TAP)
    }

    fun increasePrivateChatInitialed() {
        if (mTotalPrivateChatInitialed <= 0) mTotalPrivateChatInitialed =
            mAnalytics.totalPrivateChatInitialed
        updateProfile(TOTAL_PRIVATE_CHAT_INITIALED, ++mTotalPrivateChatInitialed)
    }

    private fun increasePrivateChatSent() {
        if (mTotalPrivateChatSent <= 0) mTotalPrivateChatSent = mAnalytics.totalPrivateChatSent
        updateProfile(TOTAL_PRIVATE_CHAT_SENT, ++mTotalPrivateChatSent)
    }

    fun increasePrivateChatReceived() {
        if (mTotalPrivateChatReceived <= 0) mTotalPrivateChatReceived =
            mAnalytics.totalPrivateChatReceived
        updateProfile(TOTAL_PRIVATE_CHAT_RECEIVED, ++mTotalPrivateChatReceived)
    }

    /**
     * Sends the event only while mAnalytics.isLoginFirstTimeOfTheDay is true; nothing here clears
     * that flag, so repeated calls send repeated events for as long as it stays true.
     */
    fun trackLoginFirstTimeOfTheDay() {
        if (mAnalytics.isLoginFirstTimeOfTheDay) {
            mAnalytics.track("Log In First Time Of The Day", null, Type.FIREBASE, Type.CLEVER_TAP)
        }
    }

    /**
     * The HAS_ flag methods keep no local state and send "Yes" on every call; none of them writes
     * a negative value.
     */
    fun hasBoughtProperty() {
        updateProfile(HAS_BOUGHT_PROPERTY, "Yes")
    }

    fun hasSentGiftInDiscoverCall() {
        updateProfile(HAS_SENT_GIFT_IN_DISCOVER_CALL, "Yes")
    }

    fun hasSentGiftInPrivateCall() {
        updateProfile(HAS_SENT_GIFT_IN_PRIVATE_CALL, "Yes")
    }

    fun hasSentGiftInPrivateChat() {
        updateProfile(HAS_SENT_GIFT_IN_PRIVATE_CHAT, "Yes")
    }

    /**
     * Unlike the HAS_ flags, this property can be set either way through boolToString.
     */
    fun freeFemaleSectionEnabled(isEnabled: Boolean) {
        updateProfile(FREE_FEMALE_SECTION_ENABLED, boolToString(isEnabled))
    }
}
