/*
 * Persists the app's session tokens, the signed-in user model, user settings and per-user UI flags
 * in one private SharedPreferences file, behind a process-wide singleton. Objects are stored as
 * Gson JSON strings, and empty strings stand for "not set". Tokens, the user model, settings and
 * the video-chat flag are also held in memory; getters read the file only when the memory copy is
 * empty or null. Flags built with buildKey are suffixed with the stored user's id, so they need a
 * user to be stored first and do nothing, or return defaults, when none is. setUserModel compares
 * the old and new user to raise analytics events and level-up and redeem flags.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.main.discover.model.RegionalModel
import com.pririlin.socialmedia.model.LoginType
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance.
 */
class AppSharedPreference private constructor(val context: Context) {

    /**
     * The file is named after the package plus ".config", so it is separate from the app's default
     * preferences file.
     */
    private var mShare: SharedPreferences = context.getSharedPreferences(
            context.packageName + ".config", Context.MODE_PRIVATE)

    companion object {
        private const val DEFAULT_LANGUAGE_CODE = "DEFAULT_LANGUAGE_CODE"
        private const val API_TOKEN = "API_TOKEN"
        private const val REFRESH_TOKEN = "REFRESH_TOKEN"
        private const val CHAT_TOKEN = "CHAT_TOKEN"
        private const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
        private const val USER_MODEL = "USER_MODEL"
        private const val SETTING_MODEL = "SETTING_MODEL"
        private const val SETTING_GENDER = "SETTING_GENDER"
        private const val SETTING_REGIONAL = "SETTING_REGIONAL"
        private const val TWILIO_ACCESS_TOKEN = "TWILIO_ACCESS_TOKEN"
        private const val IS_IN_VIDEO_CHAT = "IS_IN_VIDEO_CHAT"
        private const val LAST_TIME_CHECK_APP_UPDATE = "LAST_TIME_CHECK_APP_UPDATE"
        private const val LOGIN_TYPE = "LOGIN_TYPE"
        private const val REWARD_REDEEM_STORE_FIRST_OPEN = "REWARD_REDEEM_STORE_FIRST_OPEN"
        private const val REWARD_REDEEM_FIRST_REQUEST = "REWARD_REDEEM_FIRST_REQUEST"
        private const val REWARD_ENOUGH_COIN_TO_REDEEM_POPUP = "REWARD_ENOUGH_COIN_TO_REDEEM_POPUP"
        private const val SHOW_LEVEL_UP = "SHOW_LEVEL_UP"
        private const val MAX_SOFT_NODGES_GIFT_COIN = "MAX_SOFT_NODGES_GIFT_COIN"
        private const val MAX_SOFT_NODGES_PROPERTY_COIN = "MAX_SOFT_NODGES_PROPERTY_COIN"
        private const val LEVEL_UP_BONUS_COIN = "LEVEL_UP_BONUS_COIN"
        private const val SHOW_FRIEND_INTRO = "SHOW_FRIEND_INTRO"
        private const val SHOW_CHAT_INTRO = "SHOW_CHAT_INTRO"
        private const val DO_NOT_SHOW_SESSION_TIMER_TIP_AGAIN = "DO_NOT_SHOW_SESSION_TIMER_TIP_AGAIN"

        // @Volatile makes a write from one thread visible to the unlocked read in getInstance on
        // other threads.
        @Volatile
        private var instance: AppSharedPreference? = null

        // Double-checked locking: the fast path skips the lock once an instance exists, and the
        // second null check inside the lock stops two racing threads from both creating one. The
        // application context is kept, so the singleton never holds an Activity.
        fun getInstance(context: Context): AppSharedPreference =
                instance ?: synchronized(this) {
                    instance
                            ?: AppSharedPreference(context.applicationContext).also { instance = it }
                }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read straight after this call already sees the new value.
     */
    private fun setString(key: String, value: String) {
        val editor = mShare.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Returns String? only because the SharedPreferences API is nullable; callers turn null into
     * "" with an elvis.
     */
    private fun getString(key: String, defaultValue: String): String? {
        return mShare.getString(key, defaultValue)
    }

    private fun setBoolean(key: String, value: Boolean) {
        val editor = mShare.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mShare.getBoolean(key, defaultValue)
    }

    private fun setLong(key: String, value: Long) {
        val editor = mShare.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    private fun getLong(key: String, defaultValue: Long): Long {
        return mShare.getLong(key, defaultValue)
    }

    private fun setInt(key: String, value: Int) {
        val editor = mShare.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    private fun getInt(key: String, defaultValue: Int): Int {
        return mShare.getInt(key, defaultValue)
    }

    // Key scoped to the stored user; null when no user is stored.
    private fun buildKey(key: String): String? {
        // For example, key "SHOW_LEVEL_UP" with stored user id 42 becomes "SHOW_LEVEL_UP_42". The
        // userModel getter may load the user from the file here.
        userModel?.let {
            return "${key}_${it.id}"
        }
        return null
    }

    /**
     * setUserModel(null) runs before setSetting(null), so buildKey is already null when the
     * settings are cleared. Only SETTING_MODEL is rewritten; the user-scoped gender and region
     * entries stay. The refresh token, Twilio token and per-user flags are also left in place.
     */
    fun clearUserData() {
        apiToken = ""
        chatToken = ""
        setUserModel(null)
        setSetting(null)
        isInVideoChat = false
    }

    var languageCode: String
        get() {
            // An empty stored code falls back to the device locale's language and then to "en". So
            // "" can never be saved as a real choice; it always means "use the default".
            var languageCode = getString(DEFAULT_LANGUAGE_CODE, "") ?: ""
            if (languageCode == "") {
                languageCode = Locale.getDefault().language
                if (languageCode.isEmpty()) {
                    languageCode = "en"
                }
            }
            return languageCode
        }
        set(languageCode) = setString(DEFAULT_LANGUAGE_CODE, languageCode)

    private var mApiToken = ""
    var apiToken: String
        get() {
            // Both the cache and the file use "" as "unset". Setting "" clears both, and the next
            // read goes back to the file and finds "" there too.
            return if (mApiToken.isEmpty()) getString(API_TOKEN, "") ?: "" else mApiToken
        }
        set(apiToken) {
            mApiToken = apiToken
            setString(API_TOKEN, apiToken)
        }

    /**
     * Reads the file directly and skips the mApiToken cache. This gives the same answer as
     * apiToken because the setter always writes both.
     */
    fun hasApiToken(): Boolean {
        return (getString(API_TOKEN, "") ?: "").isNotEmpty()
    }

    private var mRefreshToken = ""
    var refreshToken: String
        get() {
            return if (mRefreshToken.isEmpty()) getString(REFRESH_TOKEN, "") ?: ""
            else mRefreshToken
        }
        set(refreshToken) {
            setString(REFRESH_TOKEN, refreshToken)
            mRefreshToken = refreshToken
        }


    private var mChatToken = ""
    var chatToken: String
        get() {
            return if (mChatToken.isEmpty()) getString(CHAT_TOKEN, "") ?: "" else mChatToken
        }
        set(chatToken) {
            mChatToken = chatToken
            setString(CHAT_TOKEN, chatToken)
        }

    /**
     * The in-memory user model. The coin and gem helpers below read this field directly, not the
     * userModel getter, so they do nothing until the model has been loaded or set once.
     */
    private var mUseModel: UserModel? = null

    fun minusCoinLocally(coinAmount: Int) {
        mUseModel?.let {
            // The edits go to the object returned by clone, not to mUseModel. setUserModel then
            // compares the stored values with the new ones before replacing the field. A null
            // clone makes the call a no-op.
            val userModelClone = it.clone(UserModel::class.java)
            userModelClone?.let { model ->
                var currentCoin = model.coinAmount - coinAmount
                // The result is clamped at zero. For example, 30 coins minus 50 is -20, which is
                // stored as 0.
                currentCoin = if (currentCoin <= 0) 0 else currentCoin
                model.coinAmount = currentCoin
                setUserModel(model, true)
            }
        }
    }

    fun updateCoinLocally(coinAmount: Int) {
        mUseModel?.let {
            val userModelClone = it.clone(UserModel::class.java)
            userModelClone?.let { model ->
                model.coinAmount = if (coinAmount > 0) coinAmount.toLong() else 0
                setUserModel(model, true)
            }
        }
    }

    fun plusCoinLocally(coinAmount: Int) {
        mUseModel?.let {
            val userModelClone = it.clone(UserModel::class.java)
            userModelClone?.let { model ->
                var currentCoin = model.coinAmount + coinAmount
                // A negative amount can be passed, and the same zero clamp then applies: 20 plus
                // -35 stores 0.
                currentCoin = if (currentCoin <= 0) 0 else currentCoin
                model.coinAmount = currentCoin
                setUserModel(model, true)
            }
        }
    }

    fun minusGemLocally(gemAmount: Int) {
        mUseModel?.let {
            val userModelClone = it.clone(UserModel::class.java)
            userModelClone?.let { model ->
                var currentGem = model.extension.gemAmount - gemAmount
                // Works the same way as the coin version, but on extension.gemAmount: 5 gems minus
                // 8 stores 0.
                currentGem = if (currentGem <= 0) 0 else currentGem
                model.extension.gemAmount = currentGem
                setUserModel(model, true)
            }
        }
    }

    fun plusGemLocally(gemAmount: Int) {
        mUseModel?.let {
            val userModelClone = it.clone(UserModel::class.java)
            userModelClone?.let { model ->
                var currentGem = model.extension.gemAmount + gemAmount
                currentGem = if (currentGem <= 0) 0 else currentGem
                model.extension.gemAmount = currentGem
                setUserModel(model, true)
            }
        }
    }

    fun updateGenderVerificationLocally(status: GenderVerificationStatus) {
        mUseModel?.let {
            // Changes mUseModel in place and then saves it. In setUserModel, the old and new user
            // are then the same object, so none of the level or coin threshold checks can fire.
            it.genderVerificationStatus = status.value
            setUserModel(it)
        }
    }

    fun updateGenderLocally(gender: Int) {
        mUseModel?.let {
            it.gender = gender
            // Setting a gender also marks its verification status as CORRECT.
            it.genderVerificationStatus = GenderVerificationStatus.CORRECT.value
            setUserModel(it)
        }
    }

    fun setUserModel(userModel: UserModel?, sendBroadcast: Boolean = false) {
        // The transition checks run only when both the old and new model exist and share an id, so
        // a login or account switch raises no events.
        mUseModel?.let { currentUser ->
            userModel?.let { updateUser ->
                if (currentUser.id == updateUser.id) {
                    val level = currentUser.extension.level
                    val coinAmount = currentUser.coinAmount
                    val updateCoinAmount = updateUser.coinAmount
                    // Fires once when the balance drops across 10. For example, 12 to 8 tracks it,
                    // but 9 to 3 does not, because the old value was already under 10.
                    if (coinAmount >= 10 && updateCoinAmount < 10) {
                        UserAnalytic.trackLowCoinsBalance()
                    }
                    // These flags are written before mUseModel is replaced. buildKey still uses
                    // the old model, whose id equals the new one.
                    if (updateUser.extension.level > level) {
                        setShowLevelUp(true)
                        setLevelUpBonusCoin(updateUser.extension.offeredReward)
                    }
                    if (updateUser.isVerifiedFemale) {
                        // For a verified female user, crossing 5000 upward sets the redeem popup
                        // flag. For example, 4900 to 5100 sets it, but 5100 to 5200 does not.
                        if (coinAmount < 5000 && updateCoinAmount >= 5000) {
                            setEnoughCoinToRedeem(true)
                        }
                    }
                }
            }

        }
        mUseModel = userModel
        // A null user is saved as "". Gson yields null when parsing empty input, so the getter
        // then reports no user.
        val json = if (userModel == null) "" else Gson().toJson(userModel)
        setString(USER_MODEL, json)
        if (sendBroadcast) {
            // The broadcast is sent only for the coin and gem helpers, which pass true. It is sent
            // after the new model is saved.
            BroadcastUtil.sendBroadcast(context, "RECEIVER_UPFATE_USER_INFO")
        }
    }

    val userModel: UserModel?
        get() {
            // Loads once from the file and caches the result. While the stored value is "" or
            // fails to parse, the field stays null and every access parses again.
            if (mUseModel == null) {
                mUseModel = try {
                    val type = object : TypeToken<UserModel?>() {}.type
                    Gson().fromJson<UserModel?>(getString(USER_MODEL, ""), type)
                } catch (e: Exception) {
                    // A parse failure is printed and treated as "no user"; the stored string is
                    // left as it is.
                    e.printStackTrace()
                    null
                }
            }
            return mUseModel
        }

    val isUserLoggedIn: Boolean
        get() {
            // Logged in needs both a non-empty API token and a stored user whose isActive is true.
            // A token without a user counts as logged out.
            val apiToken = apiToken
            if (apiToken.isNotEmpty()) {
                val userModel = userModel
                userModel?.let {
                    return userModel.isActive
                }
            }
            return false
        }

    /**
     * The device's FCM registration token, as last fetched.
     */
    var firebaseToken: String
        get() = getString(FIREBASE_TOKEN, "") ?: ""
        set(value) = setString(FIREBASE_TOKEN, value)

    private var mTwilioAccessToken = ""
    var twilioAccessToken: String
        get() {
            // Uses the same memory-then-file fallback as apiToken, with "" as "unset".
            return if (mTwilioAccessToken.isEmpty()) getString(TWILIO_ACCESS_TOKEN, "")
                    ?: "" else mTwilioAccessToken
        }
        set(token) {
            setString(TWILIO_ACCESS_TOKEN, token)
            mTwilioAccessToken = token
        }

    private fun setSettingModel(settingModel: SettingModel?) {
        val json = if (settingModel == null) "" else Gson().toJson(settingModel)
        setString(SETTING_MODEL, json)
    }

    /**
     * A missing value parses from "" to null. Malformed JSON is caught and also becomes null.
     */
    private fun getSettingModel(): SettingModel? {
        return try {
            val type = object : TypeToken<SettingModel>() {}.type
            Gson().fromJson<SettingModel>(getString(SETTING_MODEL, ""), type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun setSettingGender(gender: Gender) {
        // Without a stored user this write is dropped, and the getter falls back to Gender.BOTH.
        val buildKey = buildKey(SETTING_GENDER)
        buildKey?.let {
            setString(it, gender.toString())
        }
    }

    private fun getSettingGender(): Gender {

        val buildKey = buildKey(SETTING_GENDER)
        buildKey?.let {
            val gender = getString(it, Gender.BOTH.toString())
            // The stored string goes through Gender.valueOf, which expects an enum constant name.
            // It is not inside a try block.
            return Gender.valueOf(gender ?: Gender.BOTH.toString())
        }
        return Gender.BOTH
    }

    private fun setRegionalModel(region: RegionalModel?) {
        val buildKey = buildKey(SETTING_REGIONAL)
        buildKey?.let {
            val json = if (region == null) "" else Gson().toJson(region)
            setString(it, json)
        }
    }

    /**
     * Returns null when no user is stored, when nothing is saved, or when the JSON does not parse.
     */
    private fun getRegionalModel(): RegionalModel? {
        return try {
            val buildKey = buildKey(SETTING_REGIONAL)
            buildKey?.let {
                val type = object : TypeToken<RegionalModel>() {}.type
                Gson().fromJson<RegionalModel>(getString(it, ""), type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds a Setting from the three stored parts. The model key is global, while gender and
     * region are read under the current user's id.
     */
    private fun initSetting(): Setting {
        val setting = Setting()
        setting.settingModel = getSettingModel()
        setting.settingGender = getSettingGender()
        setting.settingRegional = getRegionalModel()
        return setting
    }

    private fun clearSetting() {
        // The casts choose between the nullable overloads of updateSetting; a bare null would be
        // ambiguous.
        updateSetting(null as SettingModel?)
        updateSetting(Gender.BOTH)
        updateSetting(null as RegionalModel?)
    }

    /**
     * Cached Setting. It is filled lazily by the updateSetting overloads, and null means it must
     * be rebuilt from the file.
     */
    private var mSetting: Setting? = null
    fun updateSetting(settingModel: SettingModel?) {
        // Loads the other two parts from the file first, so that changing one part does not leave
        // the cached Setting half empty.
        if (mSetting == null) {
            mSetting = initSetting()
        }
        mSetting?.settingModel = settingModel
        setSettingModel(settingModel)
    }

    fun updateSetting(gender: Gender) {
        if (mSetting == null) {
            mSetting = initSetting()
        }
        mSetting?.settingGender = gender
        setSettingGender(gender)
    }

    fun updateSetting(region: RegionalModel?) {
        if (mSetting == null) {
            mSetting = initSetting()
        }
        mSetting?.settingRegional = region
        setRegionalModel(region)
    }

    val setting: Setting
        get() {
            // When nothing is cached, a new Setting is built from the file and returned without
            // being stored. Changes made to that object are kept only if they go through
            // updateSetting or setSetting.
            return mSetting ?: initSetting()
        }

    /**
     * A non-null setting is written part by part to the file, and then the given object itself
     * becomes the cache. A null setting writes defaults and clears the cache, so the next read
     * rebuilds from the file.
     */
    fun setSetting(setting: Setting?) {
        setting?.let {
            updateSetting(it.settingModel)
            updateSetting(it.settingGender)
            updateSetting(it.settingRegional)
        } ?: run {
            clearSetting()
        }
        mSetting = setting
    }

    private val mLock = Any()
    /**
     * Three states: null means "not read from the file yet". It is read and written only under
     * mLock, so the lazy load and a concurrent set cannot overwrite each other.
     */
    private var mIsInVideoChat: Boolean? = null
    var isInVideoChat: Boolean
        get() {
            synchronized(mLock) {
                if (mIsInVideoChat == null) {
                    mIsInVideoChat = getBoolean(IS_IN_VIDEO_CHAT, false)
                }
                return mIsInVideoChat ?: false
            }
        }
        set(isInVideoChat) {
            synchronized(mLock) {
                mIsInVideoChat = isInVideoChat
                setBoolean(IS_IN_VIDEO_CHAT, isInVideoChat)
            }
        }

    var lastTimeCheckAppUpdate: Long
        get() {
            // Returns 0 when never set. The file does not say which clock the stored value comes
            // from.
            return getLong(LAST_TIME_CHECK_APP_UPDATE, 0)
        }
        set(second) {
            setLong(LAST_TIME_CHECK_APP_UPDATE, second)
        }

    var loginType: String
        get() {
            // Falls back to LoginType.NONE's string form when no type has been stored.
            return getString(LOGIN_TYPE, LoginType.NONE.toString()) ?: LoginType.NONE.toString()
        }
        set(type) {
            setString(LOGIN_TYPE, type)
        }

    fun setRedeemStoreFirstOpen(isFirstOpen: Boolean) {
        val buildKey = buildKey(REWARD_REDEEM_STORE_FIRST_OPEN)
        buildKey?.let {
            setBoolean(it, isFirstOpen)
        }
    }

    fun isRedeemStoreFirstOpen(): Boolean {
        val buildKey = buildKey(REWARD_REDEEM_STORE_FIRST_OPEN)
        buildKey?.let {
            // Defaults to true, both for a stored user with no saved value and when no user is
            // stored.
            return getBoolean(it, true)
        }
        return true
    }

    fun setRedeemFirstRequest(isFirstOpen: Boolean) {
        val buildKey = buildKey(REWARD_REDEEM_FIRST_REQUEST)
        buildKey?.let {
            setBoolean(it, isFirstOpen)
        }
    }

    fun isRedeemFirstRequest(): Boolean {
        val buildKey = buildKey(REWARD_REDEEM_FIRST_REQUEST)
        buildKey?.let {
            // Defaults to true and is scoped per user, like isRedeemStoreFirstOpen.
            return getBoolean(it, true)
        }
        return true
    }

    fun setEnoughCoinToRedeem(isShowed: Boolean) {
        val buildKey = buildKey(REWARD_ENOUGH_COIN_TO_REDEEM_POPUP)
        buildKey?.let {
            setBoolean(it, isShowed)
        }
    }

    /**
     * Set to true by setUserModel when a verified female user's coins cross 5000. It reads false
     * when no user is stored.
     */
    fun isEnoughCoinToRedeem(): Boolean {
        val buildKey = buildKey(REWARD_ENOUGH_COIN_TO_REDEEM_POPUP)
        buildKey?.let {
            return getBoolean(it, false)
        }
        return false
    }

    fun setShowLevelUp(isShowed: Boolean) {
        val buildKey = buildKey(SHOW_LEVEL_UP)
        buildKey?.let {
            setBoolean(it, isShowed)
        }
    }

    /**
     * Set to true by setUserModel when the user's level rises. Read together with
     * getLevelUpBonusCoin.
     */
    fun isShowLevelUp(): Boolean {
        val buildKey = buildKey(SHOW_LEVEL_UP)
        buildKey?.let {
            return getBoolean(it, false)
        }
        return false
    }

    /**
     * Holds the new level's extension.offeredReward, as written by setUserModel.
     */
    fun setLevelUpBonusCoin(bonusCoin: Long) {
        val buildKey = buildKey(LEVEL_UP_BONUS_COIN)
        buildKey?.let {
            setLong(it, bonusCoin)
        }
    }

    fun getLevelUpBonusCoin(): Long {
        val buildKey = buildKey(LEVEL_UP_BONUS_COIN)
        buildKey?.let {
            return getLong(it, 0)
        }
        return 0
    }

    /**
     * These limits are global, not per user, and read 0 until they are set.
     */
    var maxSoftNodgesGiftCoin: Int
        get() {
            return getInt(MAX_SOFT_NODGES_GIFT_COIN, 0)
        }
        set(max) {
            setInt(MAX_SOFT_NODGES_GIFT_COIN, max)
        }

    var maxSoftNodgesPropertyCoin: Int
        get() {
            return getInt(MAX_SOFT_NODGES_PROPERTY_COIN, 0)
        }
        set(coinOffer) {
            setInt(MAX_SOFT_NODGES_PROPERTY_COIN, coinOffer)
        }

    /**
     * The defaults differ by case: with a user and no saved value this reads true, but with no
     * user stored it reads false.
     */
    var isShowFriendIntro: Boolean
        get() {
            val buildKey = buildKey(SHOW_FRIEND_INTRO)
            buildKey?.let {
                return getBoolean(it, true)
            }
            return false
        }
        set(isShowFriendIntro) {
            val buildKey = buildKey(SHOW_FRIEND_INTRO)
            buildKey?.let {
                setBoolean(it, isShowFriendIntro)
            }
        }

    /**
     * Uses the same defaults as isShowFriendIntro: true for a stored user with no saved value,
     * false when no user is stored.
     */
    var isShowChatIntro: Boolean
        get() {
            val buildKey = buildKey(SHOW_CHAT_INTRO)
            buildKey?.let {
                return getBoolean(it, true)
            }
            return false
        }
        set(isShowChatIntro) {
            val buildKey = buildKey(SHOW_CHAT_INTRO)
            buildKey?.let {
                setBoolean(it, isShowChatIntro)
            }
        }

    /**
     * Scoped per user; the write is dropped when no user is stored.
     */
    fun setDoNotShowSessionTimerTip(doNotShow: Boolean) {
        val buildKey = buildKey(DO_NOT_SHOW_SESSION_TIMER_TIP_AGAIN)
        buildKey?.let { setBoolean(it, doNotShow) }
    }

    fun getDoNotShowSessionTimerTip(): Boolean {
        val buildKey = buildKey(DO_NOT_SHOW_SESSION_TIMER_TIP_AGAIN)
        buildKey?.let { return getBoolean(it, false) }
        return false
    }

    /**
     * A plain holder of location fields, small enough for Gson to map, that createLocation turns
     * into an android Location.
     */
    private class InternalLocation {
        var lat: Double = 0.0
        var lng: Double = 0.0
        /**
         * Defaults to the creation time in epoch milliseconds, the unit that Location.time uses.
         */
        var time: Long = System.currentTimeMillis()
        var provider: String = ""
        var accuracy: Float = 0f

        fun createLocation(): Location {
            // The Location is built with provider as its name. Latitude, longitude, time and
            // accuracy are then copied over.
            val location = Location(provider)
            location.latitude = lat
            location.longitude = lng
            location.time = time
            location.accuracy = accuracy
            return location
        }
    }
}
