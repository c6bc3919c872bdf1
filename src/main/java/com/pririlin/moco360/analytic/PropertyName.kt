/*
 * Collects the bundle keys used as event property names, as compile-time string constants in a
 * companion object, so callers write PropertyName.X. The string values are the exact text sent
 * with events, so renaming a constant leaves reports unchanged but editing its text changes the
 * reported property.
 */
package com.pririlin.moco360.analytic

class PropertyName {

    companion object {
        /**
         * USER_ID and USERID are different keys ("User Id" and "userId"), as are GENDER and
         * USER_GENDER, so a value written under one is not found under the other.
         */
        const val USER_ID = "User Id"
        const val REPORTED_ISSUES = "Reported Issues"
        const val SOFT_NODGES_ID = "Soft Nodge Id"
        const val PAID_REGION_SELECTED = "Paid Region Selected"
        const val BOUGHT_VIA_SOFT_NODGES = "Bought Via Soft Nodge"
        const val GIFT_VALUE = "Gift Value"
        const val GENDER = "Gender"
        const val IS_PROPERTY_WAS_BOUGHT = "If Property Was Bought"
        const val IS_GIFT_WAS_BOUGHT = "If Gift Was Bought"
        const val PURCHASE_GIFT = "Purchased Gift"
        const val REGION = "Region"
        const val SCREEN = "Last Screen"
        const val DESCRIPTION = "Description"
        /**
         * NAME and PACKAGE_NAME hold the same text, so putting both into one Bundle keeps only the
         * later value.
         */
        const val NAME = "Package Name"
        const val PAGE_NAME = "Page Name"
        const val CURRENCY = "Currency"
        const val RECEIVER_ID = "Receiver Id"
        const val PROPERTY_NAME = "Property Name"
        const val USER_IS_OUT_OF_BALANCE = "User Is Out Of Balance"
        const val PAYMENT_METHOD = "Payment Method"
        const val PAYMENT_TYPE = "Payment Type"
        const val PAYMENT_VALUE = "Payment Value"
        const val GIFT_NAME = "Gift Name"
        const val ID = "Id"
        const val FIRST_TIME_IN_LIFETIME = "First Time In Lifetime"
        const val FIRST_TIME_OF_THE_DAY = "First Time Of The Day"
        const val FIRST_PURCHASE_IN_LIFETIME = "First Purchase In Lifetime"
        const val PRODUCT_ID = "Store Product Id"
        const val MODE = "Mode"
        const val ERROR_CODE = "Error Code"
        const val ERROR_MESSAGE = "Error Message"
        const val DURATION = "Duration"
        const val USERID = "userId"
        const val PACKAGE_NAME = "Package Name"
        const val USER_GENDER = "user_gender"
        const val USER_LEVEL = "user_level"
        const val PAID_OR_FREE = "Paid Or Free"
        const val SAVE_PERCENT = "Save percent"

        /* Tracking miss conversion opportunities */
        const val COIN_POPUP_VIEW_2_TIME = "Coins Popup Viewed 2 Times"
        /**
         * IAPAnalytic sends these texts as miss-conversion property keys. Some of its trackers use
         * the constants and others repeat the same text as literals, so a change here must be
         * matched there.
         */
        const val GIFT_STORE_VIEW_2_TIME = "Gift Store Viewed 2 Times"
        const val COIN_STORE_FROM_GIFT_STORE_VIEW_2_TIMES = "Coins Store From Gift Store Viewed 2 Times"
        const val COIN_STORE_VIEW_2_TIME = "Coin Store Viewed 2 Times"
        const val SPECIAL_OFFER_VIEW_2_TIME = "Special Offer Popup Viewed 2 Times"
        const val OUT_OF_COIN_POPUP_VIEW_2_TIME = "Out Of Coins Popup Viewed 2 Times"
        const val MULTI_SUBS_POPUP_VIEW_2_TIME = "Multi Sub Popup Viewed 2 Times"
        const val PLATINUM_STORE_VIEW_2_TIME = "Platinum Store Viewed 2 Times"
        const val VIP_STORE_VIEW_2_TIME = "Vip Store Viewed 2 Times"
        const val PROPERTY_STORE_VIEW_2_TIME = "Property Store Viewed 2 Times"
        const val VIP_POPUP_VIEW_2_TIME = "Vip Popup Viewed 2 Times"
        const val PLATINUM_POPUP_VIEW_2_TIME = "Platinum Popup Viewed 2 Times"
        const val DAILY_FREE_FEMALE_POPUP_VIEW_2_TIME = "Daily Free Female Popup Viewed 2 Times"
    }

}
