package com.pririlin.moco360.base.model

import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Typed accessors over Firebase Remote Config. Nothing is cached here, so every call reads the
 * currently active value. A key with no value comes back as 0, false or an empty string.
 */
object RemoteConfig {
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

    private const val SEPARATE = ","

    private const val DEFAULT_SWIPE_DELAY = 5

    private const val FREE_FEMALE_SECTION_ENABLED = "free_female_session_enabled"

    /**
     * Test-only override for the effect flag. Null means no override, so the remote value is used.
     */
    private var mIsEffectEnableForTesting: Boolean? = null

    private fun fbConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

    /**
     * Ignored in production, so production builds always follow the remote flag.
     */
    fun setEffectEnable(isEnable: Boolean) {
        if (!Environment.isProduction()) {
            mIsEffectEnableForTesting = isEnable
        }
    }

    fun isEffectEnable(): Boolean {
        // The override wins only outside production and only once it has been set.
        if (!Environment.isProduction() && mIsEffectEnableForTesting != null) {
            return mIsEffectEnableForTesting as Boolean
        }

        return fbConfig().getBoolean(CONF_EFFECT_ENABLED)
    }

    fun getEffectVisibility(): Int {
        return if (isEffectEnable()) View.VISIBLE else View.GONE
    }

    fun getSwipeDelay(): Int {
        // Zero or negative falls back to 5, and an unset key reads as 0. For example, remote 0
        // gives 5 and remote 8 gives 8.
        val delay = fbConfig().getLong(CONF_SWIPE_DELAY).toInt()
        return if (delay > 0) delay else DEFAULT_SWIPE_DELAY
    }

    fun getCoinPackageOnScreenIds(): List<String> {
        // The remote value is one comma-separated string, split on SEPARATE.
        return toStringList(fbConfig().getString(CONF_COIN_PACKAGE_ON_SCREEN_IDS))
    }

    fun getCoinPackageOnScreenIdsAsLong(): ArrayList<Long> {
        return toLongList(fbConfig().getString(CONF_COIN_PACKAGE_ON_SCREEN_IDS))
    }

    fun getCoinPackageOnPopupIds(): List<String> {
        return toStringList(fbConfig().getString(CONF_COIN_PACKAGE_ON_POPUP_IDS))
    }

    fun getCoinPackageOnPopupIdsAsLong(): ArrayList<Long> {
        return toLongList(fbConfig().getString(CONF_COIN_PACKAGE_ON_POPUP_IDS))
    }

    //firebase it returns Long
    fun getGenderFilterProductId(): Long {
        return fbConfig().getLong(CONF_GENDER_FILTER_PRODUCT_ID)
    }

    fun getAddFriendProductId(): Long {
        return fbConfig().getLong(CONF_ADD_FRIEND_PRODUCT_ID)
    }

    /**
     * 0 when unset. SettingModel treats any value of 0 or less as unset and uses its own server
     * value.
     */
    fun getDiscoverSearchAdResetAtStep(): Int {
        return fbConfig().getLong(CONF_DISCOVER_SEARCH_AD_RESET_AT_STEP).toInt()
    }

    fun getDiscoverSearchAdShowAtStep(): Int {
        return fbConfig().getLong(CONF_DISCOVER_SEARCH_AD_SHOW_AT_STEP).toInt()
    }

    fun isDiscoverSearchAdEnabled(): Boolean {
        return fbConfig().getBoolean(CONF_DISCOVER_SEARCH_AD_ENABLED)
    }

    fun getGenderSuccessRate(): Int {
        // The Long is narrowed with toInt, so values outside the Int range wrap.
        return fbConfig().getLong(CONF_GENDER_SUCCESS_RATE).toInt()
    }

    fun getVipSubsOfferAsLong(): Long {
        return fbConfig().getLong(CONF_OFFER_VIP_SUBS_ID)
    }

    fun getPlatinumSubsOfferAsLong(): Long {
        return fbConfig().getLong(CONF_OFFER_PLATINUM_SUBS_ID)
    }

    fun getVipSubsAsLong(): Long {
        return fbConfig().getLong(CONF_VIP_SUBS_ID)
    }

    fun getPlatinumSubsAsLong(): Long {
        return fbConfig().getLong(CONF_PLATINUM_SUBS_ID)
    }

    fun getOutOfCoinSubsTypeAsInt(): Int {
        return fbConfig().getLong(CONF_OUT_OF_COIN_SUBSCRIPTION_TYPE).toInt()
    }

    fun getOutOfCoinOneTimeAsLong(): Long {
        return fbConfig().getLong(CONF_OUT_OF_COIN_COIN_PACKAGE_ID)
    }

    fun getOutOfCoinTotalGirlImageAsInt(): Int {
        return fbConfig().getLong(CONF_OUT_OF_COIN_TOTAL_GIRL_IMAGE).toInt()
    }

    fun getOutOfCoinDisplayGirlImageAsInt(): Int {
        return fbConfig().getLong(CONF_OUT_OF_COIN_DISPLAY_GIRL_IMAGE).toInt()
    }

    fun getOutOfCoinGirlImageBaseUrl(): String {
        return fbConfig().getString(CONF_OUT_OF_COIN_GIRL_IMAGE_BASE_URL)
    }

    fun getDiscoverChangeSettingGenderDelayAsLong(): Long {
        return fbConfig().getLong(CONF_DISCOVER_SEARCH_CHANGE_SETTING_GENDER_DELAY)
    }

    fun getDailyTaskMostPopularOneTimeAsLong(): Long {
        return fbConfig().getLong(CONF_DAILY_TASK_MOST_POPULAR_COIN_PACKAGE_ID)
    }

    fun getUserInteractionTimeoutAsLong(): Long {
        return fbConfig().getLong(CONF_USER_INTERACTION_TIMEOUT)
    }

    fun getStoreSubscriptionDefaultSelect(): Int {
        // Index into a list of subscription options. An unset key gives index 0.
        return fbConfig().getLong(CONF_STORE_SUBSCRIPTION_DEFAULT_SELECT).toInt()
    }

    fun getMembershipSubscriptionDefaultSelectionIndex(): Int {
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

    fun isFreeFemaleSectionEnabled(): Boolean {
        return fbConfig().getBoolean(FREE_FEMALE_SECTION_ENABLED)
    }

    fun isGiftSoftNodgesEnabled(): Boolean {
        return fbConfig().getBoolean(CONF_GIFT_SOFT_NODGES_ENABLED)
    }

    fun isSessionTimerEnabled(): Boolean {
        return fbConfig().getBoolean(CONF_SESSION_TIMER_ENABLED)
    }

    fun getSessionTimerDataMaleMale(): RCSessionTimerModel? {
        val data: RCSessionTimerModel?
        try {
            // The remote value is a JSON document describing one RCSessionTimerModel.
            val json = fbConfig().getString(CONF_SESSION_TIMER_DATA_MALE_MALE)
            val typeOfT = object : TypeToken<RCSessionTimerModel?>(){}.type
            // A new Gson is built and the JSON is re-parsed on every call.
            data = Gson().fromJson<RCSessionTimerModel>(json, typeOfT)
        } catch (e: Exception) {
            e.printStackTrace()
            data = null
        }
        return data
    }

    fun getSessionTimerDataMaleFemale(): RCSessionTimerModel? {
        val data: RCSessionTimerModel?
        try {
            val json = fbConfig().getString(CONF_SESSION_TIMER_DATA_MALE_FEMALE)
            val typeOfT = object : TypeToken<RCSessionTimerModel?>(){}.type
            data = Gson().fromJson<RCSessionTimerModel>(json, typeOfT)
        } catch (e: Exception) {
            e.printStackTrace()
            data = null
        }

        return data
    }

    fun getSessionTimerMaleMaleCoinOfferAsLong(): Long {
        // Falls back to 0 when the male-male data is missing or fails to parse. Each call parses
        // the JSON again.
        return getSessionTimerDataMaleMale()?.coinPackageId ?: 0
    }

    fun getSessionTimerMaleFemaleCoinOfferAsLong(): Long {
        // Same fallback to 0 as the male-male variant, using the male-female data.
        return getSessionTimerDataMaleFemale()?.coinPackageId ?: 0
    }

}
