/*
 * Turns gift, nodge, property and session actions into named analytics events. Each event is built
 * as a Bundle of string, int or float properties and passed to mAnalytics.track with both the
 * FIREBASE and CLEVER_TAP types. Gift sends enter through trackSendGift, which picks a per-screen
 * method. Those methods read per-mode lifetime and daily flags from mAnalytics, share one property
 * builder, and may emit a second daily event and notify UserAnalytic. Nodge reacts and property
 * purchases follow the same build-then-track pattern with their own keys, while the male and
 * female session events fire only when their daily flag on mAnalytics is true.
 */
package com.pririlin.moco360.analytic

import android.os.Bundle

object VCAnalytic : BaseAnalytic() {

    /**
     * Routes a sent gift to the event matching the screen it was sent from
     */
    fun trackSendGift(screen: String, giftName: String, giftValueInCoins: Int, receiverId: String, isViaSoftNodges: Boolean, isPurchasedGift: Boolean) {
        // Matching is on exact strings, so a screen outside the four listed values, such as "Group
        // chat", matches no branch and sends nothing. Both friend video call directions map to the
        // same private call event.
        when (screen) {
            "Discover call" -> {
                trackSendGiftInDiscoverCall(giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift)
            }
            "Private chat detail" -> {
                trackSendGiftInPrivateChat(giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift)
            }
            "Friend incoming video call", "Friend outgoing video call" -> {
                trackSendGiftInPrivateCall(giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift)
            }
        }
    }

    /**
     * For Event: Send gift in a call
     */
    private fun trackSendGiftInACall(
        eventName: String,
        giftName: String,
        giftValueInCoins: Int,
        receiverId: String,
        isViaSoftNodges: Boolean,
        isPurchasedGift: Boolean,
        isFirstTimeOfDay: Boolean,
        isFirstTimeInLifetime: Boolean
    ) {
        // Boolean inputs are stored through boolToString as strings, while the gift value stays an
        // Int. The private chat path also builds its event here, so changing a key here changes
        // all three gift events.
        val properties = Bundle().apply {
            putString("Gift Name", giftName)
            putInt("Gift Value", giftValueInCoins)
            putString("Receiver Id", receiverId)
            putString("Bought Via Soft Nodge", boolToString(isViaSoftNodges))
            putString("Purchased Gift", boolToString(isPurchasedGift))
            putString("First Time Of The Day", boolToString(isFirstTimeOfDay))
            putString("First Time In Lifetime", boolToString(isFirstTimeInLifetime))
        }
        mAnalytics.track(eventName, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Paid Gender Discovery Call
     */
    fun trackPaidGenderInDiscoverCall() {
        val event = "Paid Gender Discovery Call"
        // No properties are attached, so null is passed where the Bundle would go.
        mAnalytics.track(event, null, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Gift Sent In Discovery Call
     */
    fun trackSendGiftInDiscoverCall(giftName: String, giftValueInCoins: Int, receiverId: String, isViaSoftNodges: Boolean, isPurchasedGift: Boolean) {
        val event = "Gift Sent In Discovery Call"
        // The lifetime flag is inverted and held in a local before anything is tracked, so the
        // event property and the UserAnalytic call below both use the value as it stood on entry.
        // For example, a stored false gives First Time In Lifetime from true and triggers the
        // UserAnalytic call.
        val isFirstTimeInLifetime = !mAnalytics.hasSentGiftInDiscoverCall
        // The daily flag passed here is the discover-specific one, whereas the separate daily
        // event below checks the general isSendFirstGiftOfTheDay flag, so the two are read
        // independently.
        trackSendGiftInACall(event, giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift, mAnalytics.isSendFirstGiftOfTheDayInDiscoverCall, isFirstTimeInLifetime)

        // This second event is sent only after the gift event, with the mode string naming where
        // the gift went.
        if (mAnalytics.isSendFirstGiftOfTheDay) trackSendFirstGiftInOfTheDay("Discover call")
        if (isFirstTimeInLifetime) UserAnalytic.hasSentGiftInDiscoverCall()
    }

    /**
     * Event: Send gift in private call
     */
    fun trackSendGiftInPrivateCall(giftName: String, giftValueInCoins: Int, receiverId: String, isViaSoftNodges: Boolean, isPurchasedGift: Boolean) {
        val event = "Gift Sent In Private Video Call"
        // Same order as the discover path: read the private call lifetime flag, track the gift,
        // then maybe emit the daily event with mode "Private Call" and call UserAnalytic only when
        // the flag was false.
        val isFirstTimeInLifetime = !mAnalytics.hasSentGiftInPrivateCall
        trackSendGiftInACall(event, giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift, mAnalytics.isSendFirstGiftOfTheDayInPrivateCall, isFirstTimeInLifetime)

        if (mAnalytics.isSendFirstGiftOfTheDay) trackSendFirstGiftInOfTheDay("Private Call")
        if (isFirstTimeInLifetime) UserAnalytic.hasSentGiftInPrivateCall()
    }

    /**
     * Event: Gift Nodge React
     */
    fun trackGiftNodgesReactInDiscover(softNodgesId: String, isBought: Boolean) {
        trackGiftNodgesReact("Gift Nodge React In Discover", softNodgesId, isBought)
    }

    /**
     * Shares trackGiftNodgesReact with the discover variant, and only the event name differs.
     */
    fun trackGiftNodgesReactInPrivateCall(softNodgesId: String, isBought: Boolean) {
        trackGiftNodgesReact("Gift Nodge React In Private Call", softNodgesId, isBought)
    }

    /**
     * Both gift nodge events carry the same two keys, with the bought flag converted by
     * boolToString.
     */
    private fun trackGiftNodgesReact(eventName: String, softNodgesId: String, isBought: Boolean) {
        val properties = Bundle().apply {
            putString("Soft Nodge Id", softNodgesId)
            putString("If Gift Was Bought", boolToString(isBought))
        }
        mAnalytics.track(eventName, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Property Nodge React
     */
    fun trackPropertyNodgesReactInDiscover(softNodgesId: String, isBought: Boolean) {
        trackPropertyNodgesReact("Property Nodge React In Discover", softNodgesId, isBought)
    }

    /**
     * Shares trackPropertyNodgesReact with the discover variant, and this event name uses "Pv
     * Call".
     */
    fun trackPropertyNodgesReactInPrivateCall(softNodgesId: String, isBought: Boolean) {
        trackPropertyNodgesReact("Property Nodge React In Pv Call", softNodgesId, isBought)
    }

    /**
     * Differs from trackGiftNodgesReact only in its bought key, "If Property Was Bought".
     */
    private fun trackPropertyNodgesReact(eventName: String, softNodgesId: String, isBought: Boolean) {
        val properties = Bundle().apply {
            putString("Soft Nodge Id", softNodgesId)
            putString("If Property Was Bought", boolToString(isBought))
        }
        mAnalytics.track(eventName, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Add Friend In Discovery Call
     */
    fun trackAddFriendInDiscoverCall(paidOrFree: String) {
        // paidOrFree is passed through unchanged as a string property, and nothing here limits its
        // value.
        val event = "Add Friend In Discovery Call"
        val properties = Bundle().apply {
            putString("Paid Or Free", paidOrFree)
        }
        mAnalytics.track(event, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Send gift in private chat
     */
    fun trackSendGiftInPrivateChat(giftName: String, giftValueInCoins: Int, receiverId: String, isViaSoftNodges: Boolean, isPurchasedGift: Boolean) {
        val event = "Gift Sent In Private Chat"
        // Private chat reuses trackSendGiftInACall with its own lifetime and daily flags. Its
        // daily event uses mode "Private Chat".
        val isFirstTimeInLifetime = !mAnalytics.hasSentGiftInPrivateChat
        trackSendGiftInACall(event, giftName, giftValueInCoins, receiverId, isViaSoftNodges, isPurchasedGift, mAnalytics.isSendFirstGiftOfTheDayInPrivateChat, isFirstTimeInLifetime)

        if (mAnalytics.isSendFirstGiftOfTheDay) trackSendFirstGiftInOfTheDay("Private Chat")
        if (isFirstTimeInLifetime) UserAnalytic.hasSentGiftInPrivateChat()
    }

    /**
     * Event: Show gift store nodges in discover call
     */
    fun trackGiftStoreNodgesInDiscover() {
        // Sent with no properties; the private call variant below differs only by event name.
        val event = "Gift Store Nodge In Discovery"
        mAnalytics.track(event, null, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Show gift store nodges in private call
     */
    fun trackGiftStoreNodgesInPrivateCall() {
        val event = "Gift Store Nodge In Private Call"
        mAnalytics.track(event, null, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Event: Property Bought
     */
    fun trackPropertyBought(duration: Float, propertyName: String, lastScreen: String, isViaSoftNodges: Boolean) {
        // Read before tracking so that the "First Purchase In Lifetime" property and the
        // UserAnalytic.hasBoughtProperty call agree. Duration is stored as a Float under
        // "Duration".
        val isFirstTimeInLifetime = !mAnalytics.hasBoughtProperty
        val event = "Property Bought"
        val properties = Bundle().apply {
            putFloat("Duration", duration)
            putString("Property Name", propertyName)
            putString("Last Screen", lastScreen)
            putString("Bought Via Soft Nodge", boolToString(isViaSoftNodges))
            putString("First Purchase In Lifetime", boolToString(isFirstTimeInLifetime))
        }
        mAnalytics.track(event, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
        if (isFirstTimeInLifetime) {
            UserAnalytic.hasBoughtProperty()
        }
    }

    /**
     * Event: Start 1st male session of the day
     */
    fun trackStartFirstMaleSessionOfTheDay(paidOrFree: String) {
        // When the flag is false, the call sends nothing at all.
        if (mAnalytics.isStartFirstMaleSessionOfTheDay) {
            val event = "Start First Male Sess Of Day"
            val properties = Bundle().apply {
                putString("Paid Or Free", paidOrFree)
            }
            mAnalytics.track(event, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
        }
    }

    /**
     * Event: Start 1st female session of the day
     */
    fun trackStartFirstFemaleSessionOfTheDay(paidOrFree: String) {
        // Same guard as the male variant, applied to the female flag.
        if (mAnalytics.isStartFirstFemaleSessionOfTheDay) {
            val event = "Start First Female Sess Of Day"
            val properties = Bundle().apply {
                putString("Paid Or Free", paidOrFree)
            }
            mAnalytics.track(event, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
        }
    }

    /**
     * Event: Send first gift in of the day
     */
    private fun trackSendFirstGiftInOfTheDay(mode: String) {
        // Reached only from the three gift-send methods when isSendFirstGiftOfTheDay is true, so
        // mode is one of "Discover call", "Private Call" or "Private Chat".
        val event = "Send First Gift In Of Day"
        val properties = Bundle().apply {
            putString("Mode", mode)
        }
        mAnalytics.track(event, properties, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }
}
