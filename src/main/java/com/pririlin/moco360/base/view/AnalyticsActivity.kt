/*
 * Base activity that reports the current screen to analytics on every resume and reconnects Tenjin
 * each time. Subclasses name their screen through getScreenName, and a null name skips the screen
 * report. Helpers set the verified gender and country code as Firebase user properties. The
 * companion holds private property keys and values plus public screen and popup names used as
 * analytics labels.
 */
package com.pririlin.moco360.base.view

import androidx.appcompat.app.AppCompatActivity

import com.pririlin.moco360.analytic.PulseAnalytics
import com.pririlin.moco360.base.model.Gender

abstract class AnalyticsActivity : AppCompatActivity() {
  override fun onResume() {
    super.onResume()
    //Log current screen name to analytics
    setCurrentScreen(getScreenName(), this::class.java.simpleName)
    // Runs on every resume, after the screen report.
    PulseAnalytics.getInstance().connectTenjin()
  }

  /**
   * Return null to keep an activity out of screen tracking.
   */
  protected abstract fun getScreenName(): String?

  private fun setUserProperty(propName: String, value: String, vararg types: PulseAnalytics.Type) {
    // The vararg is spread so the caller's backend list passes through unchanged.
    PulseAnalytics.getInstance().setUserProperty(propName, value, *types)
  }

  fun setVerifiedGenderProperty(gender: Gender) {
    // BOTH sets no property; any other non-MALE value is reported as female.
    if (gender == Gender.BOTH) {
      return
    }

    // Sent to Firebase only.
    setUserProperty(PROPERTY_VERIFIED_GENDER,
        if (gender == Gender.MALE) VALUE_MALE else VALUE_FEMALE,
        PulseAnalytics.Type.FIREBASE)
  }

  fun setCountryCodeProperty(countryCode: String) {
    setUserProperty(PROPERTY_COUNTRY_CODE, countryCode, PulseAnalytics.Type.FIREBASE)
  }

  /**
   * The override passed from onResume is the runtime subclass name, e.g. a subclass
   * ProfileActivity reports ProfileActivity rather than AnalyticsActivity.
   */
  fun setCurrentScreen(screenName: String?, screenClassOverride: String) {
    if (screenName != null) {
      // Reported to both Firebase and CleverTap.
      PulseAnalytics.getInstance().setCurrentScreen(this, screenName, screenClassOverride,
          PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }
  }

  companion object {
    private const val PROPERTY_VERIFIED_GENDER = "verified_gender"
    private const val PROPERTY_COUNTRY_CODE = "country_code"

    private const val VALUE_MALE = "male"
    private const val VALUE_FEMALE = "female"

    /**
     * These literal strings are the names analytics records, so editing one changes the reported
     * label.
     */
    const val POPUP_DAILY_FREE_FEMALE_TASK = "Daily Free Female Task Popup"
    const val POPUP_PREMIUM = "VIP Popup"
    const val POPUP_MEMBERSHIP = "Membership Popup"
    const val POPUP_COIN_PACKAGE = "Coins Packages Popup"
    const val POPUP_GIFT_COIN_STORE = "Gifts Store Popup"
    const val POPUP_PLATINUM = "Platinum Popup"
    const val POPUP_OUT_OF_COIN = "Out Of Coin popup"
    const val SCREEN_WELCOME = "Welcome"
    const val CT_IN_APP_DIALOG = "CT In App Popup"
    const val SCREEN_PRIVATE_CHAT_LIST = "Private chat list"
    const val SCREEN_FRIEND = "Friend list"
    const val SCREEN_ADD_FRIEND = "Add friend"
    const val SCREEN_SEARCH_FRIEND = "Search friend"
    const val SCREEN_FRIEND_PROFILE = "Other profile"
    const val SCREEN_MY_PROFILE = "User profile"
    const val SCREEN_PRIVATE_CHAT_DETAIL = "Private chat detail"
    const val SCREEN_DISCOVER = "Discover setting"
    const val SCREEN_DISCOVER_SEARCH = "Discover search"
    const val SCREEN_DISCOVER_VIDEO_CHAT = "Discover call"
    const val SCREEN_BAG = "My bag entrance"
    const val SCREEN_SUBSCRIPTION_PRODUCT = "VIP store"
    const val SCREEN_ONE_TIME_PRODUCT = "Coin store"
    const val SCREEN_PLATINUM_PRODUCT = "Platinum store"
    const val SCREEN_ENTRANCE_EFFECT = "Garage Store"
    const val SCREEN_PRIVATE_CHAT = "Private Chat"
    const val SCREEN_PRIVATE_CALL = "Private Call"
    const val POPUP_SPECIAL_OFFER = "Special Offer Popup"
    const val SCREEN_GAME_SURVEY = "Game survey"
    const val SCREEN_INCOMING_VIDEO_CHAT = "Friend incoming video call"
    const val SCREEN_OUTGOING_VIDEO_CHAT = "Friend outgoing video call"
    const val SCREEN_HISTORY = "History"
    const val SCREEN_EDIT_PROFILE = "User edit basic"
    const val SCREEN_EDIT_PHOTO = "User edit photo"
    const val SCREEN_INTEREST = "Interests"
    const val SCREEN_EDIT_USER_INTEREST = "User - Profile - Edit - Interests"
    const val SCREEN_TERM_AND_CONDITIONS = "Terms and conditions"
    const val SCREEN_FAQS = "FAQs"
    const val SCREEN_ABOUT = "About"
    const val SCREEN_LANGUAGE_SETTING = "Languages"
    const val SCREEN_GENERAL_SETTING = "General setting"
    const val SCREEN_BLOCKED_USER = "Blocked users"
    const val SCREEN_EDIT_PROFILE_AFTER_LOGIN = "Gender & Age"
  }
}
