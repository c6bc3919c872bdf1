/*
 * Reads feature flags, product ids, numeric settings and JSON values from the Firebase Remote
 * Config singleton on every access; nothing is cached here. Comma-separated values are split by
 * StringUtils into string or long lists, and JSON values are parsed with Gson into
 * RCSessionTimerModel, giving null when parsing fails. Only the effect flag can be overridden, and
 * only outside production: the setter stores a test value that the getter reads before the remote
 * one. Fetching and activating values happens elsewhere; until then Firebase returns its static
 * defaults of 0, false and the empty string.
 */
package com.pririlin.moco360.base.model

import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RemoteConfig {
    /**
     * Each key string must match a parameter name defined in Remote Config, or the getter quietly
     * gets the Firebase default.
     */
    private const val CONF_SWIPE_DELAY = "swipe_delay"

    private const val CONF_COIN_PACKAGE_ON_SCREEN_IDS =
        "coin_package_on_screen_ids"
    private const val CONF_COIN_PACKAGE_ON_POPUP_IDS =
        "coin_package_on_popup_ids"

    private const val CONF_GIFT_SOFT_NODGES_ENABLED =
        "gift_soft_nodges_enabled"

    private const val CONF_GENDER_FILTER_PRODUCT_ID = "gender_filter_product_id"
    private const val CONF_ADD_FRIEND_PRODUCT_ID = "add_friend_product_id"
    private const val CONF_DISCOVER_SEARCH_AD_ENABLED = "discover_search_ad_enabled"
    private const val CONF_DISCOVER_SEARCH_AD_RESET_AT_STEP = "discover_search_ad_reset_at_step"
    private const val CONF_DISCOVER_SEARCH_AD_SHOW_AT_STEP = "discover_search_ad_show_at_step"
    private const val CONF_GENDER_SUCCESS_RATE = "gender_success_rate"

    private const val CONF_OFFER_VIP_SUBS_ID = "offer_subscription_id"
    private const val CONF_OFFER_PLATINUM_SUBS_ID = "offer_platinum_subscription_id"

    private const val CONF_VIP_SUBS_ID = "subscription_id"
    private const val CONF_PLATINUM_SUBS_ID = "subscription_platinum_id"

    private const val CONF_OUT_OF_COIN_SUBSCRIPTION_TYPE = "out_of_coin_subscription_type"
    private const val CONF_OUT_OF_COIN_COIN_PACKAGE_ID = "out_of_coin_coin_package_id"
    private const val CONF_OUT_OF_COIN_TOTAL_GIRL_IMAGE = "out_of_coin_total_girl_image"
    private const val CONF_OUT_OF_COIN_DISPLAY_GIRL_IMAGE = "out_of_coin_display_girl_image"
    private const val CONF_OUT_OF_COIN_GIRL_IMAGE_BASE_URL = "out_of_coin_girl_image_base_url"

    private const val CONF_DISCOVER_SEARCH_CHANGE_SETTING_GENDER_DELAY = "discover_search_change_setting_gender_delay"
    private const val CONF_DAILY_TASK_MOST_POPULAR_COIN_PACKAGE_ID = "daily_task_most_popular_package"
    private const val CONF_USER_INTERACTION_TIMEOUT = "user_interaction_timeout"
    private const val CONF_EFFECT_ENABLED = "effect_enabled"
    private const val CONF_STORE_SUBSCRIPTION_DEFAULT_SELECT = "store_subscription_default_selection_index"
    private const val CONF_MEMBERSHIP_SUBSCRIPTION_DEFAULT_SELECTION_INDEX = "membership_subscription_default_selection_index"
    private const val CONF_TRANSLATION_ENABLED = "translation_enabled"
    private const val CONF_SESSION_TIMER_ENABLED = "session_timer_enabled"
    private const val CONF_SESSION_TIMER_DATA_MALE_MALE = "session_timer_data_male_male"
    private const val CONF_SESSION_TIMER_DATA_MALE_FEMALE = "session_timer_data_male_female"

    /**
     * Separator for list-valued keys, so a value like "3,7,12" yields three entries.
     */
    private const val SEPARATE = ","

    /**
     * Fallback when swipe_delay is zero or negative, which includes the unset case because
     * Firebase returns 0 then.
     */
    private const val DEFAULT_SWIPE_DELAY = 5

    private const val FREE_FEMALE_SECTION_ENABLED = "free_female_session_enabled"

    /**
     * Null means no override; only the setter writes it, and only outside production.
     */
    private var mIsEffectEnableForTesting: Boolean? = null

    /**
     * Looked up on each call rather than stored, so every getter sees whatever values are active
     * at that moment.
     */
    private fun fbConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

    var isEffectEnable: Boolean
        get() {
            // The override applies only outside production and only once it has been set;
            // otherwise the remote flag is used.
            if (!Environment.isProduction() && mIsEffectEnableForTesting != null) {
                return mIsEffectEnableForTesting as Boolean
            }

            return fbConfig().getBoolean(CONF_EFFECT_ENABLED)
        }
        set(isEnable) {
            // In production the assignment is dropped, so setting the property has no effect
            // there.
            if (!Environment.isProduction()) {
                mIsEffectEnableForTesting = isEnable
            }
        }

    fun getEffectVisibility(): Int {
        // GONE rather than INVISIBLE, so a hidden effect view also gives up its layout space.
        return if (isEffectEnable) View.VISIBLE else View.GONE
    }

    val swipeDelay: Int
        get() {
            // The Long is truncated to Int; a remote 0 or -2 both lead to the default of 5.
            val delay = fbConfig().getLong(CONF_SWIPE_DELAY).toInt()
            return if (delay > 0) delay else DEFAULT_SWIPE_DELAY
        }

    val coinPackageOnScreenIds: List<String>
        get() {
            // Returns the ids as strings, for example "101,102" becomes ["101", "102"].
            return toStringList(fbConfig().getString(CONF_COIN_PACKAGE_ON_SCREEN_IDS))
        }

    fun getCoinPackageOnScreenIdsAsLong(): ArrayList<Long> {
        // Same key as coinPackageOnScreenIds, parsed into Long values instead of strings.
        return toLongList(fbConfig().getString(CONF_COIN_PACKAGE_ON_SCREEN_IDS))
    }

    val coinPackageOnPopupIds: List<String>
        get() {
            return toStringList(fbConfig().getString(CONF_COIN_PACKAGE_ON_POPUP_IDS))
        }

    fun getCoinPackageOnPopupIdsAsLong(): ArrayList<Long> {
        return toLongList(fbConfig().getString(CONF_COIN_PACKAGE_ON_POPUP_IDS))
    }

    //firebase it returns Long
    val genderFilterProductId: Long
        get() {
            // Returns 0 when unset; SettingModel treats any non-positive value as a signal to use
            // its server value.
            return fbConfig().getLong(CONF_GENDER_FILTER_PRODUCT_ID)
        }

    val addFriendProductId: Long
        get() {
            return fbConfig().getLong(CONF_ADD_FRIEND_PRODUCT_ID)
        }

    val discoverSearchAdResetAtStep: Int
        get() {
            // toInt keeps only the low 32 bits, so values outside the Int range wrap around.
            return fbConfig().getLong(CONF_DISCOVER_SEARCH_AD_RESET_AT_STEP).toInt()
        }

    val discoverSearchAdShowAtStep: Int
        get() {
            return fbConfig().getLong(CONF_DISCOVER_SEARCH_AD_SHOW_AT_STEP).toInt()
        }

    val isDiscoverSearchAdEnabled: Boolean
        get() {
            return fbConfig().getBoolean(CONF_DISCOVER_SEARCH_AD_ENABLED)
        }

    val genderSuccessRate: Int
        get() {
            return fbConfig().getLong(CONF_GENDER_SUCCESS_RATE).toInt()
        }

    val vipSubsOfferAsLong: Long
        get() {
            return fbConfig().getLong(CONF_OFFER_VIP_SUBS_ID)
        }

    val platinumSubsOfferAsLong: Long
        get() {
            return fbConfig().getLong(CONF_OFFER_PLATINUM_SUBS_ID)
        }

    val vipSubsAsLong: Long
        get() {
            return fbConfig().getLong(CONF_VIP_SUBS_ID)
        }

    val platinumSubsAsLong: Long
        get() {
            return fbConfig().getLong(CONF_PLATINUM_SUBS_ID)
        }

    val outOfCoinSubsTypeAsInt: Int
        get() {
            return fbConfig().getLong(CONF_OUT_OF_COIN_SUBSCRIPTION_TYPE).toInt()
        }

    val outOfCoinOneTimeAsLong: Long
        get() {
            // Returns 0 when the key is unset, so callers must treat 0 as "no package".
            return fbConfig().getLong(CONF_OUT_OF_COIN_COIN_PACKAGE_ID)
        }

    val outOfCoinTotalGirlImageAsInt: Int
        get() {
            return fbConfig().getLong(CONF_OUT_OF_COIN_TOTAL_GIRL_IMAGE).toInt()
        }

    val outOfCoinDisplayGirlImageAsInt: Int
        get() {
            return fbConfig().getLong(CONF_OUT_OF_COIN_DISPLAY_GIRL_IMAGE).toInt()
        }

    val outOfCoinGirlImageBaseUrl: String
        get() {
            // Returns the empty string when the key is unset.
            return fbConfig().getString(CONF_OUT_OF_COIN_GIRL_IMAGE_BASE_URL)
        }

    val discoverChangeSettingGenderDelayAsLong: Long
        get() {
            return fbConfig().getLong(CONF_DISCOVER_SEARCH_CHANGE_SETTING_GENDER_DELAY)
        }

    val dailyTaskMostPopularOneTimeAsLong: Long
        get() {
            return fbConfig().getLong(CONF_DAILY_TASK_MOST_POPULAR_COIN_PACKAGE_ID)
        }

    val userInteractionTimeoutAsLong: Long
        get() {
            return fbConfig().getLong(CONF_USER_INTERACTION_TIMEOUT)
        }

    fun getStoreSubscriptionDefaultSelect(): Int {
        // Index into a selection list; an unset key gives 0, the first item.
        return fbConfig().getLong(CONF_STORE_SUBSCRIPTION_DEFAULT_SELECT).toInt()
    }

    val membershipSubscriptionDefaultSelectionIndex: Int
        get() {
            return fbConfig().getLong(CONF_MEMBERSHIP_SUBSCRIPTION_DEFAULT_SELECTION_INDEX).toInt()
        }

    fun isTranslationEnabled(): Boolean {
        return fbConfig().getBoolean(CONF_TRANSLATION_ENABLED)
    }

    private fun toStringList(str: String): List<String> {
        return StringUtils.toStringList(str, SEPARATE)
    }

    private fun toLongList(str: String): ArrayList<Long> {
        return StringUtils.toLongList(str, SEPARATE)
    }

    val isFreeFemaleSectionEnabled: Boolean
        get() {
            return fbConfig().getBoolean(FREE_FEMALE_SECTION_ENABLED)
        }

    val isGiftSoftNodgesEnabled: Boolean
        get() {
            return fbConfig().getBoolean(CONF_GIFT_SOFT_NODGES_ENABLED)
        }

    val isSessionTimerEnabled: Boolean
        get() {
            return fbConfig().getBoolean(CONF_SESSION_TIMER_ENABLED)
        }

    val sessionTimerDataMaleMale: RCSessionTimerModel?
        get() {
            var data: RCSessionTimerModel?
            try {
                val json = fbConfig().getString(CONF_SESSION_TIMER_DATA_MALE_MALE)
                // The anonymous TypeToken subclass keeps the generic type at runtime so Gson knows
                // the target class.
                val typeOfT = object : TypeToken<RCSessionTimerModel?>(){}.type
                // An empty value, which is what an unset key returns, makes Gson return null;
                // malformed JSON throws and is caught below.
                data = Gson().fromJson<RCSessionTimerModel>(json, typeOfT)
            } catch (e: Exception) {
                // The failure is only logged, so callers just see null and cannot tell bad JSON
                // from a missing key.
                e.printStackTrace()
                data = null
            }
            return data
        }

    val sessionTimerDataMaleFemale: RCSessionTimerModel?
        get() {
            var data: RCSessionTimerModel?
            try {
                // Same parsing and error handling as the male-male getter, applied to the
                // male-female key.
                val json = fbConfig().getString(CONF_SESSION_TIMER_DATA_MALE_FEMALE)
                val typeOfT = object : TypeToken<RCSessionTimerModel?>(){}.type
                data = Gson().fromJson<RCSessionTimerModel>(json, typeOfT)
            } catch (e: Exception) {
                e.printStackTrace()
                data = null
            }

            return data
        }

    val sessionTimerMaleMaleCoinOfferAsLong: Long
        get() {
            // Parses the JSON again on every read; gives 0 when the value is unset or cannot be
            // parsed.
            return sessionTimerDataMaleMale?.coinPackageId ?: 0
        }

    val sessionTimerMaleFemaleCoinOfferAsLong: Long
        get() {
            // Same fallback as the male-male offer: 0 when there is no parsed model.
            return sessionTimerDataMaleFemale?.coinPackageId ?: 0
        }

}
