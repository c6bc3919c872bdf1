/*
 * Gson-mapped user record. It holds the raw server fields and getters derived from them for
 * gender, verification, balance, friendship and display name. Most getters read gender,
 * genderVerificationStatus, friendStatus or extension, and they recompute on each call.
 * verifyGenderStatus resolves verification first and raw gender second. isVerifiedFemale then
 * builds on it, and balance, icon and free-feature checks build on that. The nested Extension
 * holds level, gem and entrance-effect data.
 */
package com.pririlin.moco360.base.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.R
import java.io.Serializable
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class UserModel : BaseModel() {
    @SerializedName("user_id")
    var userId: Long = 0

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("country")
    var countryCode: String? = null

    @SerializedName("language_code")
    var languageCode: String? = null

    /**
     * 0 means no year was given. age and birthday use it unchecked, so 0 makes age equal the
     * current year.
     */
    @SerializedName("birth_year")
    var birthYear: Int = 0

    @SerializedName("coin_amount")
    var coinAmount: Long = 0

    @SerializedName("avatar_document_id")
    var avatarDocumentId: Long? = null

    @SerializedName("is_active")
    var isActive: Boolean = false

    @SerializedName("gender")
    var gender: Int? = null

    @SerializedName("gender_verification_status")
    var genderVerificationStatus: Int? = null

    @SerializedName("is_notification_received")
    var isNotificationReceived: Boolean = false

    @SerializedName("friend_status")
    var friendStatus: Int = 0

    @SerializedName("friend_request_count")
    var friendRequestCount: Int = 0

    @SerializedName("friend_message_count")
    var friendMessageCount: Int = 0

    @SerializedName("is_premium")
    var isPremium: Boolean = false

    @SerializedName("avatar")
    var avatar: PhotoModel? = null

    @SerializedName("extension")
    var extension: Extension = Extension()

    /**
     * Filled from the device when the object is built, so it holds a value even if the JSON omits
     * the key.
     */
    @SerializedName("device_language")
    var deviceLanguage: String = DeviceUtils.getDeviceLanguageCode()

    @SerializedName("display_name")
    private var displayName: String? = null

    val genderName: String
        get() {
            if (gender == null) {
                return "Unknown"
            }

            // Any non-null gender other than the FEMALE value, unknown codes included, is reported
            // as "Male".
            val isMale = if (gender == Gender.FEMALE.value) false else true

            return if (isMale) "Male" else "Female"
        }


    val avatarUrl: String
        get() {
            var avatarUrl = ""
            // Returns "" if the avatar, its document or the URL is null.
            if (avatar != null && avatar!!.document != null && avatar!!.document!!.url != null) {
                avatarUrl = avatar!!.document!!.url!!
            }

            return avatarUrl
        }

    val isMale: Boolean
        get() {
            // Reads raw gender only. isVerifiedMale goes through verifyGenderStatus instead, so
            // the two can disagree.
            return this.gender != null && this.gender == Gender.MALE.value
        }

    val isFemale: Boolean
        get() {
            return this.gender != null && this.gender == Gender.FEMALE.value
        }

    val countryName: String
        get() {
            var otherInfo: String? = ""
            if (TextUtils.isEmpty(countryCode)) {
                return ""
            }

            // A missing language code becomes "". displayCountry is given in the default locale,
            // and the raw code is the fallback when no name is known.
            val locale = Locale(languageCode ?: "", countryCode)

            otherInfo = locale.displayCountry
            if (TextUtils.isEmpty(otherInfo)) {
                otherInfo = countryCode
            }

            return otherInfo ?: ""
        }

    val age: Int
        get() {
            val c = Calendar.getInstance()
            // Counts by calendar year only. Someone born in 2000 reads as 25 for all of 2025,
            // whether or not their birthday has passed.
            return c.get(Calendar.YEAR) - birthYear
        }

    val isUsedFeaturesFree: Boolean
        get() {
            return this.isVerifiedFemale
        }

    val isWantedToJoin: Boolean
        get() {
            val verifyGenderStatus = this.verifyGenderStatus
            return if (verifyGenderStatus == VerifyGenderStatus.WANT_TO_JOIN) true else false
        }

    val isVerifiedPending: Boolean
        get() {
            val verifyGenderStatus = this.verifyGenderStatus
            return if (verifyGenderStatus == VerifyGenderStatus.PENDING) true else false
        }

    val isVerifiedFemale: Boolean
        get() {
            val verifyGenderStatus = this.verifyGenderStatus
            return if (verifyGenderStatus == VerifyGenderStatus.FEMALE) true else false
        }

    val isVerifiedMale: Boolean
        get() {
            val verifyGenderStatus = this.verifyGenderStatus
            return if (verifyGenderStatus == VerifyGenderStatus.MALE) true else false
        }

    val balanceIcon: Int
        get() {
            // Verified females show the diamond icon, and everyone else shows coins. This matches
            // the amount chosen by balanceAsString.
            return if (this.isVerifiedFemale)
                R.drawable.ic_top_bar_diamond
            else
                R.drawable.ic_top_bar_coins
        }

    val balanceAsString: String
        get() {
            // Verified females see extension.gemAmount, and others see coinAmount. A negative
            // amount leaves "0".
            var balance = "0"
            if (this.isVerifiedFemale) {
                val amount = extension.gemAmount
                if (amount >= 0) {
                    balance = extension.gemAmount.toString()
                }
            } else if (this.coinAmount >= 0) {
                balance = this.coinAmount.toString()
            }
            return balance
        }

    val coinAmountAsFormatedString: String
        get() {
            if (this.coinAmount < 0) {
                return "0"
            }

            // The threshold compares rounded tenths of thousands, so values that would print as
            // 1000K switch to M. 1500 gives "1.5K", 999950 rounds to 10000 tenths and gives "1M",
            // and 999 stays "999".
            val df = DecimalFormat("0.#")
            val thousands = this.coinAmount / 1000.toDouble()
            val millions = this.coinAmount / 1000000.toDouble()

            return if (Math.round(thousands * 10) >= 10000) {
                df.format(Math.round(millions * 10) / 10f) + "M"
            } else if (thousands >= 1) {
                df.format(Math.round(thousands * 10) / 10f) + "K"
            } else {
                coinAmount.toString()
            }
        }

    val friendRequestCountAsString: String
        get() {
            // Negative counts show as "0".
            return if (friendRequestCount < 0) {
                "0"
            } else {
                friendRequestCount.toString()
            }
        }

    // Friend status codes: 0 stranger, 1 requesting, 2 requested, 3 friend, 4 favourite, 5 and 6 blocked
    val isFavouriteFriend: Boolean
        get() {
            return friendStatus == 4
        }

    val isFriend: Boolean
        get() {
            return friendStatus == 3 || isFavouriteFriend
        }

    val isStranger: Boolean
        get() {
            return friendStatus == 0
        }

    val isBlocked: Boolean
        get() {
            return friendStatus == 5
                || friendStatus == 6
        }

    val isRequestingFriend: Boolean
        get() {
            return friendStatus == 1
        }

    val isRequestedFriend: Boolean
        get() {
            return friendStatus == 2
        }

    val hasEntranceEffect: Boolean
        get() {
            // An ID of 0 or below means no entrance effect.
            return extension.entranceEffectId > 0L
        }

    val entranceEffectId: Long
        get() {
            return extension.entranceEffectId
        }

    val birthday: Date
        get() {
            val calendar = Calendar.getInstance()
            // Month, day and time are fixed arguments, so only birthYear varies between users.
            calendar.set(birthYear, 1, 1, 0, 0, 1)

            return calendar.time
        }

    val birthdayAsSecond: Long
        get() {
            // Integer division drops the milliseconds, which turns epoch millis into whole
            // seconds.
            return birthday.time / 1000
        }

    val verifyGenderStatus: VerifyGenderStatus
        get() {
            // The verification status is checked before gender, so any matching status returns
            // without looking at gender. NOT_YET_VERIFIED, NEED_TO_BE_RESUBMITTED and
            // NOT_YET_SUBMITTED all map to PENDING.
            if (genderVerificationStatus != null && genderVerificationStatus == GenderVerificationStatus.JOIN_FEMALE_PROGR.value) {
                return VerifyGenderStatus.WANT_TO_JOIN
            }
            if (genderVerificationStatus != null && genderVerificationStatus == GenderVerificationStatus.NOT_YET_VERIFIED.value) {
                return VerifyGenderStatus.PENDING
            }
            if (genderVerificationStatus != null && genderVerificationStatus == GenderVerificationStatus.NEED_TO_BE_RESUBMITTED.value) {
                return VerifyGenderStatus.PENDING
            }
            if (genderVerificationStatus != null && genderVerificationStatus == GenderVerificationStatus.NOT_YET_SUBMITTED.value) {
                return VerifyGenderStatus.PENDING
            }

            // With no matching status, raw gender 1 maps to MALE and 2 maps to FEMALE. A null or
            // other gender falls to PENDING, so gender 2 with a null status gives FEMALE.
            return if (gender != null && gender == 1) {
                VerifyGenderStatus.MALE
            } else if (gender != null && gender == 2) {
                VerifyGenderStatus.FEMALE
            } else {
                VerifyGenderStatus.PENDING
            }
        }

    val isIdol: Boolean
        get() {
            return extension.isIdol
        }

    /**
     * Joins first and last name with one space, using "" for null parts, so two null names give "
     * ". The private displayName field is not read here.
     */
    fun getDisplayName(): String {
        return String.format("%s %s", firstName ?: "", lastName ?: "")
    }

    fun setDisplayName(displayName: String?) {
        this.displayName = displayName
    }

    /**
     * A call with no arguments resolves to the parameterless overload above. The masking and the
     * userId prefix only apply when an argument is passed.
     */
    fun getDisplayName(isDisplayFull: Boolean = true): String {
        var fullName = getDisplayName()
        val fullNameLength = fullName.length
        if (!isDisplayFull) {
            // Short names keep the first name and get asterisks built from the last name's length.
            // Longer names keep the first five characters of "first last" and add
            // buildAsterisk(5). For example, "Anna Lee" becomes "Anna " plus buildAsterisk(5).
            if (fullNameLength <= 5) {
                fullName = (this.firstName ?: "") + StringUtils.buildAsterisk(this.lastName?.length ?: 0)
            } else {
                fullName = fullName.substring(0, 5)
                fullName += StringUtils.buildAsterisk(5)
            }
        }
        // Outside production the userId is prefixed, for example "42-Anna Lee".
        fullName = if (Environment.isProduction()) fullName else "$userId-$fullName"

        return fullName
    }

    /**
     * The model ID comes from userId, which defaults to 0 until set.
     */
    override fun getModelId(): Long {
        return userId
    }

    enum class VerifyGenderStatus {
        MALE,
        FEMALE,
        PENDING,
        WANT_TO_JOIN
    }

    /**
     * Nested payload under "extension" that holds gamification and reward values. It is
     * Serializable so it can travel with the user.
     */
    class Extension : Serializable {

        @SerializedName("frame_image")
        var image: String = ""

        @SerializedName("offered_reward")
        var offeredReward: Long = 0L

        @SerializedName("gems_total")
        var gemTotal: Long = 0L

        @SerializedName("level")
        var level = 0

        @SerializedName("score")
        var score = 0

        @SerializedName("progress_to_level_up")
        var progress = 0
            /**
             * Only code inside Extension can assign this property.
             */
            private set

        @SerializedName("xp_next_level")
        var xpNextLevel = 0

        @SerializedName("coin")
        var coin = 0L

        /**
         * This is the balance shown to verified females by balanceAsString.
         */
        @SerializedName("gems_available")
        var gemAmount = 0L

        @SerializedName("is_idol")
        var isIdol: Boolean = false

        @SerializedName("entrance_effect_id")
        var entranceEffectId = 0L
    }
}
