/*
 * Holds the fixed property names under which UserAnalytic writes profile values, as string
 * constants in a companion object so callers reach them as User.LANGUAGE and the like without an
 * instance. The string values, not the constant names, are the keys handed to updateProfile, so
 * editing a value renames the reported property.
 */
package com.pririlin.moco360.analytic

class User {
    companion object {
        /**
         * LANGUAGE through PLATFORM are the device and build properties that
         * UserAnalytic.updateDefaultProfile sends together in one map.
         */
        const val LANGUAGE = "Language"
        const val CURRENCY = "Currency"
        const val VERSION_NAME = "App Version"
        const val VERSION_CODE = "Version Code"
        const val DEVICE_NAME = "Device Name"
        const val PLATFORM = "Platform"
        const val TOTAL_APP_OPENED = "App Opened"
        const val EMAIL = "Email"
        const val FB_ID = "FBID"
        const val IDENTITY = "Identity"
        const val TOTAL_ADS_WATCHED = "Amount Of Ads watched"
        const val TOTAL_FAILED_MATCHES = "Number Of Failed Matches"
        const val TOTAL_FEMALE_CONNECT = "Female Sessions Connected"
        const val TOTAL_FAILED_FEMALE_CONNECT = "Female Sessions Connect Failed"
        const val TOTAL_SWIPES = "Total Amount Of Swipes"
        const val TOTAL_OF_FAILED_TRANSACTION = "Amount Of Failed Transactions"
        const val TOTAL_TIME_ON_DISCOVER = "Time On Discovery"
        const val TOTAL_DISCOVER_CHAT_RECEIVED = "Total Discovery Chat Received"
        const val TOTAL_DISCOVER_CHAT_SENT = "Total Discovery Chat Sent"
        const val TOTAL_PRIVATE_CHAT_INITIALED = "Total Private Chat Initiated"
        const val TOTAL_PRIVATE_CHAT_SENT = "Total Private Chat Sent"
        const val TOTAL_PRIVATE_CHAT_RECEIVED = "Total Private Chat Received"
        /**
         * UserAnalytic writes the HAS_ keys with the value "Yes", and FREE_FEMALE_SECTION_ENABLED
         * with the result of boolToString.
         */
        const val HAS_BOUGHT_PROPERTY = "Has Bought Property"
        const val HAS_SENT_GIFT_IN_DISCOVER_CALL = "Has Sent Gift In Discover Call"
        const val HAS_SENT_GIFT_IN_PRIVATE_CALL = "Has Sent Gift In Private Call"
        const val HAS_SENT_GIFT_IN_PRIVATE_CHAT = "Has Sent Gift In Private Chat"
        const val FREE_FEMALE_SECTION_ENABLED = "Free Female Session Enabled"
    }
}
