/*
 * Settings mapped by Gson, where most numbers arrive as JSON strings and are parsed by StringUtils
 * on each read. Several getters prefer the matching RemoteConfig value when it is positive, true
 * or non-empty, and otherwise fall back to the server string. This lets Remote Config replace
 * server values without a server change. Gson writes the underscored fields reflectively, so the
 * initializers act only as defaults for keys missing from the JSON.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class SettingModel : BaseModel() {
    @SerializedName("android_version")
    @Deprecated("Using the in-app update feature instead")
    lateinit var androidVersion: String
        private set

    @SerializedName("ios_version")
    lateinit var iosVersion: String
        private set

    @SerializedName("female_welcome_bonus_amount")
    var femaleWelcomeBonusAmount : Int = 0
        private set

    @SerializedName("male_welcome_bonus_amount")
    var maleWelcomeBonusAmount : Int = 0
        private set

    @SerializedName("discover_search_timeout")
    private val _discoverSearchTimeout: String = "0"
    private var discoverSearchTimeout: Long = 0

    @SerializedName("add_friend_product_id")
    private val _addFriendProductId: String = "0"
    private var addFriendProductId: Long = 0

    @SerializedName("gender_filter_product_id")
    private val _genderFilterProductId: String = "0"
    private var genderFilterProductId: Long = 0
    @SerializedName("subscription_free_coin_amount")
    private val _subscriptionFreeCoinAmount: String = "0"
    private var subscriptionFreeCoinAmount: Int = 0

    @SerializedName("video_call_friend_timeout")
    private val _videoCallFriendTimeout: String = "60"
    private var videoCallFriendTimeout: Int = 60

    @SerializedName("discover_search_ad_enabled")
    private val _discoverSearchAdEnabled: String = "0"
    private var discoverSearchAdEnabled: Int = 0

    @SerializedName("discover_search_ad_show_at_step")
    private val _discoverSearchAdShowAtStep: String = "2"
    private var discoverSearchAdShowAtStep: Int = 2

    @SerializedName("discover_search_ad_reset_at_step")
    private val _discoverSearchAdResetAtStep: String = "3"
    private var discoverSearchAdResetAtStep: Int = 3

    @SerializedName("login_video_url")
    var loginVideoUrl : String = ""
        private set

    @SerializedName("coin_package_on_popup_ids")
    private val _coinPackageOnPopupIds : String = ""
    private var coinPackageOnPopupIds : List<String> = emptyList()

    @SerializedName("mobile_payment_url")
    lateinit var mobilePaymentUrl: String
        private set

    @SerializedName("default_reward_coin_amount")
    private val _defaultRewardCoinAmount : String = ""
    private var defaultRewardCoinAmount : Int = 0

    fun getDiscoverSearchTimeout() : Long {
        return StringUtils.toLong(_discoverSearchTimeout)
    }

    fun getAddFriendProductId() : Long {
        val remoteConf = RemoteConfig.addFriendProductId
        // The remote value wins only when positive; for example a remote 0 with a server "45"
        // returns 45.
        return if (remoteConf <= 0) StringUtils.toLong(_addFriendProductId) else remoteConf
    }

    fun getGenderFilterProductId() : Long {
        val remoteConf = RemoteConfig.genderFilterProductId
        // Same precedence as getAddFriendProductId, with the comparison written the other way
        // round.
        return if (remoteConf > 0) remoteConf else StringUtils.toLong(_genderFilterProductId)
    }

    fun getSubscriptionFreeCoinAmount() : Int {
        return StringUtils.toInt(_subscriptionFreeCoinAmount)
    }

    fun getVideoCallFriendTimeout() : Int {
        return StringUtils.toInt(_videoCallFriendTimeout)
    }

    fun getDiscoverSearchAdEnabled() : Int {
        // A remote true forces ads on, while a remote false defers to the server flag, so Remote
        // Config can only enable ads here.
        if (RemoteConfig.isDiscoverSearchAdEnabled)
            return 1

        return StringUtils.toInt(_discoverSearchAdEnabled)
    }

    fun getDiscoverSearchAdShowAtStep() : Int {
        val remoteConf = RemoteConfig.discoverSearchAdShowAtStep
        // For example, a remote 0 with the default server "2" returns 2.
        return if (remoteConf > 0) remoteConf else StringUtils.toInt(_discoverSearchAdShowAtStep)
    }

    fun getDiscoverSearchAdResetAtStep() : Int {
        val remoteConf = RemoteConfig.discoverSearchAdResetAtStep
        return if (remoteConf > 0) remoteConf else StringUtils.toInt(_discoverSearchAdResetAtStep)
    }

    fun shouldShowAd() : Boolean {
        // Any value other than 1, including a parse result like 2, counts as disabled.
        return getDiscoverSearchAdEnabled() == 1
    }

    fun getCoinPackageOnPopupIds() : List<String> {
        val remoteConf = RemoteConfig.coinPackageOnPopupIds
        // A non-empty remote list wins; otherwise the server string is split on commas.
        return if (remoteConf.isNotEmpty()) remoteConf else StringUtils.toStringList(_coinPackageOnPopupIds, ",")
    }

    fun getDefaultRewardCoinAmount(): Int {
        val value = StringUtils.toInt(_defaultRewardCoinAmount)
        // A parsed -1 is reported as 0, so this value never makes the reward -1.
        return if (value == -1) 0 else value
    }
}
