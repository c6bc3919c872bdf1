/*
 * Holds the string names that the analytic objects pass to PulseAnalytics.track. The sent strings
 * mix snake_case and title case and are not derived from the constant names, so search for the
 * value, not the constant, when matching an event seen downstream. Changing a value changes the
 * name the event is sent under.
 */
package com.pririlin.moco360.analytic

/**
 * All event name for analytics
 */
class EventName {

    /**
     * Being const vals, these are inlined into every caller at compile time, so code that uses
     * them must be recompiled to pick up a changed value.
     */
    companion object {

        // Common
        const val APP_OPEN = "app_open"
        /**
         * Sent with no parameters by AppAnalytic.trackOpenFromFacebookAppLink.
         */
        const val OPEN_FROM_FB_APP_LINK = "open_from_facebook_app_link"
        /**
         * Sent by AppAnalytic with a "Page Name" parameter to both Firebase and CleverTap.
         */
        const val LAST_SCREEN_BEFORE_CLOSING_APP = "Last Screen Before Closing App"
        const val MISS_CONVERSION_OPPORTUNITIES = "Miss Conversion Opportunities"
        const val SURVEY_LANDER_CLOSED = "survey_lander_closed"
        const val GAME_BUTTON_CLICKED = "game_button_clicked"
        const val LOGIN_FIRST_TIME_OF_THE_DAY = "Log In First Time Of The Day"

        // Discover
        const val PREFERENCES_UPDATED = "Preferences Updated"
        /**
         * Sent by DiscoverAnalytic with a "Paid Or Free" parameter; its value says "Discovery"
         * while the constant says DISCOVER.
         */
        const val DISCOVER_GENDER_SELECTION_CALL = "Discovery Gender Selection Call"
        const val PAID_GENDER_DISCOVER_CALL = "Paid Gender Discovery Call"
        const val START_FIRST_MALE_SESSION_OF_DAY = "Start First Male Sess Of Day"
        const val START_FIRST_FEMALE_SESSION_OF_DAY = "Start First Female Sess Of Day"
        const val GIFT_NODGES_REACT_IN_DISCOVER = "Gift Nodge React In Discover"
        const val PROPERTY_NODGES_REACT_IN_DISCOVER = "Property Nodge React In Discover"
        const val GIFT_STORE_NODGES_IN_DISCOVER = "Gift Store Nodge In Discovery"
        const val ADD_FRIEND_IN_DISCOVER_CALL = "Add Friend In Discovery Call"
        const val SEND_GIFT_IN_DISCOVER_CALL = "Gift Sent In Discovery Call"


        // Private Chat
        const val GIFT_NODGES_REACT_IN_PRIVATE_CALL = "Gift Nodge React In Private Call"
        /**
         * The value uses "Pv" where its neighbours spell out "Private".
         */
        const val PROPERTY_NODGES_REACT_IN_PRIVATE_CALL = "Property Nodge React In Pv Call"
        const val GIFT_STORE_NODGES_IN_PRIVATE_CALL = "Gift Store Nodge In Private Call"
        const val SEND_GIFT_IN_PRIVATE_CALL = "Gift Sent In Private Video Call"
        const val SEND_GIFT_IN_PRIVATE_CHAT = "Gift Sent In Private Chat"
        const val PROPERTY_BOUGHT = "Property Bought"

        // Profile screen
        const val SEND_FIRST_GIFT_IN_OF_DAY = "Send First Gift In Of Day"
        const val LOW_COIN_BALANCES = "Low Coins Balance"

        // Dialogs
        const val IDLE_FOR_10_MINS_POPUP = "Idle For 10 Mins Popup"
        /**
         * Popup event names sit with the dialog group; no call site for them appears among these
         * analytic objects.
         */
        const val USER_REPORT_POPUP = "User Report Popup"

        // Reward
        const val REWARD_REDEEM_FIRST_REQUEST = "first_coupon_request"
        /**
         * The reward values are worded around "coupon" rather than "reward", and the
         * available-to-redeem event is named minimum_coin_reward_noti.
         */
        const val REWARD_REDEEM_REQUEST = "coupon_request"
        const val REWARD_AVAILABLE_TO_REDEEM = "minimum_coin_reward_noti"
        const val REWARD_REDEEM_SUCCESS = "coupon_redeem_success"
        const val REWARD_REDEEM_FAIL = "coupon_redeem_fail"
        const val REWARD_STORE_FIRST_OPEN = "first_coupon_store_open"
        const val REWARD_STORE_OPEN = "coupon_store_open"

        // Sign-up
        const val SIGN_UP_INIT = "Sign-up Initiated"
        /**
         * Paired with SIGN_UP_INIT above, which marks the start of the same flow.
         */
        const val SIGN_UP_SUCCESSFUL = "Sign-up Successful"

        // Payment
        const val PAYMENT_FAILED = "Payment Failed"
        const val PAYMENT_SUCCESSFUL = "Payment Successful"

        // Product purchase
        const val PRODUCT_PURCHASE_SUCCESSFUL = "Product Purchase Successful"
        const val PRODUCT_PURCHASE_FAILED = "Product Purchase Failed"

        // Follow call out
        const val TAP_REVERSE_CAMERA_3_TIME = "Tap Reverse Camera 3 Times"
    }
}
