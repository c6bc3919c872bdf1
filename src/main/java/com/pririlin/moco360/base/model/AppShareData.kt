/*
 * A process-wide singleton cache for store products, offers, subscriptions, gifts, chat
 * suggestions and friend ids, paired with RxJava BehaviorSubjects that push changes to
 * subscribers. Setters on offer, subscription and daily-task fields emit WrapperNullable values,
 * and RemoteConfig selection values decide which subjects a subscription setter also feeds. The
 * daily task emits only once mostPopularOneTime is set, and setting mostPopularOneTime re-emits a
 * loaded task, so either load order ends in an emission. Session timer milestones are built from
 * RemoteConfig and giftCategories on first request, so gifts should be loaded first; clearUserData
 * resets per-user state and pushes empty values to subjects.
 */
package com.pririlin.moco360.base.model

import androidx.lifecycle.MutableLiveData

import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.GiftCategoryModel
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.discover.model.RegionalModel
import com.pririlin.moco360.main.message.model.SuggestionMaleMaleModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.main.message.model.TranslatedSuggestionModel
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import io.reactivex.subjects.BehaviorSubject

/**
 * The constructor is private, so the only way to get the object is through the companion's
 * instance getter.
 */
class AppShareData private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: AppShareData? = null
        val instance: AppShareData
            get() {
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = AppShareData()
                        }
                    }
                }
                // INSTANCE is non-null here because the block above assigns it and no code in this
                // class sets it back to null.
                return INSTANCE!!
            }
    }

    var genderInternalProduct: InternalProductModel? = null
    var addFriendInternalProduct: InternalProductModel? = null

    var regions: ArrayList<RegionalModel> = arrayListOf()

    var effectList: ArrayList<EffectModel> = arrayListOf()

    // InApp Offer
    val iapList: ArrayList<InAppProductModel> = arrayListOf()

    /**
     * Replaces the contents in place under a lock on iapList, so anyone holding the iapList
     * reference sees the new products; the out projection accepts lists of InAppProductModel
     * subtypes.
     */
    fun setInAppProductModelList(list: ArrayList<out InAppProductModel>) {
        synchronized(iapList) {
            iapList.clear()
            iapList.addAll(list)
        }
    }

    /**
     * Returns the first product whose id matches, or null when none does.
     */
    fun findInAppProductModel(iapProductId: String): InAppProductModel? {
        return iapList.firstOrNull { it.iapProductId == iapProductId }
    }

    /**
     * Set value to [oneTimeOffer] property, will cause onNext to [oneTimeOfferObservable] to let observer subscribed to
     * this observable to act on.
     */
    var oneTimeOffer: OfferProductModel? = null
        set(value) {
            field = value
            // A BehaviorSubject replays its latest item to new subscribers; the value is wrapped
            // because RxJava 2 subjects reject null items.
            oneTimeOfferObservable.onNext(WrapperNullable(value))
        }

    val oneTimeOfferObservable: BehaviorSubject<WrapperNullable<OfferProductModel>> = BehaviorSubject.create()

    var softNodgesGiftOffer: OneTimeProductModel? = null
    var softNodgesPropertyOffer: OneTimeProductModel? = null

    // pick 0: vip!! ?: platinum!!
    // pick 1: platinum!! ?: vip!!
    val outOfCoinSubs: SubscriptionProductModel?
        get() {
            // With outOfCoinSubsTypeAsInt 0, vipSubs null and platinumSubs set, the result is
            // platinumSubs; any value other than 0 or 1 yields null.
            when (RemoteConfig.outOfCoinSubsTypeAsInt) {
                0 -> return vipSubs ?: platinumSubs
                1 -> return platinumSubs ?: vipSubs
                else -> return null
            }
        }

    val outOfCoinSubsObservable: BehaviorSubject<WrapperNullable<SubscriptionProductModel>> =
        BehaviorSubject.create()

    var outOfCoinOneTime: OneTimeProductModel? = null
        set(value) {
            field = value
            // Unlike oneTimeOffer, assigning null emits nothing, which is why clearUserData emits
            // the empty wrapper explicitly.
            value?.let {
                outOfCoinOneTimeObservable.onNext(WrapperNullable(value))
            }
        }

    val outOfCoinOneTimeObservable: BehaviorSubject<WrapperNullable<OneTimeProductModel>> =
        BehaviorSubject.create()

    var rewardList: ArrayList<OfferProductModel> = arrayListOf()

    //---------Other
    var needVerifyGender = false
    var isVerifiedFemaleByServer = false
    var needReloadVideoChatHistory = false

    val giftCategories = arrayListOf<GiftCategoryModel>()
    val entranceEffects = arrayListOf<GiftModel>()

    var dailyTask: DailyTaskModel? = null
        set(value) {
            // -1 marks that no previous task existed, which suppresses the completion check below.
            val last = field?.freeCallsAttemptProgressCurrent ?: -1
            field = value
            // Emission is gated on mostPopularOneTime; when it is still null, its own setter emits
            // the task later.
            if (mostPopularOneTime != null) { // only update if daily task enabled
                dailyTaskObservable.onNext(WrapperNullable(value))
            }
            // if new daily task successfully update & current progress == last progress + 1,
            // then post completed challenge
            if (last != -1 &&
                value != null &&
                (value.freeCallsAttemptProgressCurrent - last) == 1
            ) {
                // Fires only for a step of exactly one: last 2 and new 3 emits
                // freeCallsRewardAmount, while 2 to 4, an unchanged value or a null new task emits
                // nothing.
                dailyTaskChallengeCompletedObservable.onNext(value.freeCallsRewardAmount)
            }
        }

    /**
     * Created on first access, which may be from the dailyTask setter itself.
     */
    val dailyTaskObservable by lazy { BehaviorSubject.create<WrapperNullable<DailyTaskModel>>() }

    val dailyTaskChallengeCompletedObservable by lazy { BehaviorSubject.create<Int>() }

    var mostPopularOneTime: OneTimeProductModel? = null
        set(value) {
            field = value
            // if user already loaded daily task, it will reload with updated iap price
            val task = dailyTask
            // Re-emits the current task so subscribers redraw with this product's price; a null
            // value emits nothing.
            if (value != null && task != null) {
                dailyTaskObservable.onNext(WrapperNullable(task))
            }
        }

    var vipSubs: SubscriptionProductModel? = null
        set(value) {
            field = value
            value?.let {
                // VIP feeds the out-of-coin subject only when config prefers VIP (0) and the
                // default subject only when the index is 1; the VIP subject always gets non-null
                // values.
                if (RemoteConfig.outOfCoinSubsTypeAsInt == 0) { // 0: VIP/Platinum
                    // if user subs already loaded for out of coin subs, it will reload with updated iap price
                    outOfCoinSubsObservable.onNext(WrapperNullable(value))
                }
                if (RemoteConfig.membershipSubscriptionDefaultSelectionIndex == 1) { // 1: VIP/Platinum
                    // if user subs already loaded on main, it will reload with updated iap price
                    defaultSubsObservable.onNext(WrapperNullable(value))
                }
                vipSubsObservable.onNext(WrapperNullable(value))
            }
        }

    val vipSubsObservable: BehaviorSubject<WrapperNullable<SubscriptionProductModel>> =
        BehaviorSubject.create()

    var platinumSubs: SubscriptionProductModel? = null
        set(value) {
            field = value
            value?.let {
                // Mirror of the VIP setter: Platinum feeds out-of-coin when config is 1 and the
                // default subject when the index is 0.
                if (RemoteConfig.outOfCoinSubsTypeAsInt == 1) { // 1: Platinum/VIP
                    // if user subs already loaded for out of coin subs, it will reload with updated iap price
                    outOfCoinSubsObservable.onNext(WrapperNullable(value))
                }
                if (RemoteConfig.membershipSubscriptionDefaultSelectionIndex == 0) { // 0: Platinum/VIP
                    // if user subs already loaded for main, it will reload with updated iap price
                    defaultSubsObservable.onNext(WrapperNullable(value))
                }
                platinumSubsObservable.onNext(WrapperNullable(value))
            }
        }

    val platinumSubsObservable: BehaviorSubject<WrapperNullable<SubscriptionProductModel>> =
        BehaviorSubject.create()

    // pick 1: vip!! ?: platinum!!
    // pick 0: platinum!! ?: vip!!
    val defaultSubs: SubscriptionProductModel?
        get() {
            // The mapping is the reverse of outOfCoinSubs: here 0 prefers platinumSubs and 1
            // prefers vipSubs, each falling back to the other.
            when (RemoteConfig.membershipSubscriptionDefaultSelectionIndex) {
                0 -> return platinumSubs ?: vipSubs
                1 -> return vipSubs ?: platinumSubs
                else -> return null
            }
        }

    val defaultSubsObservable: BehaviorSubject<WrapperNullable<SubscriptionProductModel>> =
        BehaviorSubject.create()

    /**
     * Writers in this class lock on this list itself before changing it.
     */
    val friendIdList = arrayListOf<Long>()

    var sessionTimerMaleMaleCoinOffer: OneTimeProductModel? = null
    var sessionTimerMaleFemaleCoinOffer: OneTimeProductModel? = null

    private val sessionTimerMaleMaleMilestoneList: ArrayList<GiftMilestoneModel> = arrayListOf()
    private val sessionTimerMaleFemaleMilestoneList: ArrayList<GiftMilestoneModel> = arrayListOf()
    /**
     * Each non female-female pairing caches its list on first call; an empty result is rebuilt
     * next time, so a call made before gifts load can still fill later. The cached list itself is
     * returned, so callers that modify it change the cache.
     */
    fun getSessionTimerMilestoneList(
        isFemalePartnerOne: Boolean,
        isFemalePartnerTwo: Boolean,
    ): ArrayList<GiftMilestoneModel> =
        when {
            isFemalePartnerOne && isFemalePartnerTwo -> { arrayListOf() }
            !isFemalePartnerOne && !isFemalePartnerTwo -> {
                if (sessionTimerMaleMaleMilestoneList.isEmpty()) {
                    sessionTimerMaleMaleMilestoneList.addAll(getSessionTimerMilestoneListInternal(isFemalePartnerOne, isFemalePartnerTwo))
                }
                sessionTimerMaleMaleMilestoneList
            }
            else -> {
                if (sessionTimerMaleFemaleMilestoneList.isEmpty()) {
                    sessionTimerMaleFemaleMilestoneList.addAll(getSessionTimerMilestoneListInternal(isFemalePartnerOne, isFemalePartnerTwo))
                }
                sessionTimerMaleFemaleMilestoneList
            }
        }

    private fun getSessionTimerMilestoneListInternal(
        isFemalePartnerOne: Boolean,
        isFemalePartnerTwo: Boolean,
    ): ArrayList<GiftMilestoneModel> {
        // With the session timer disabled the result is empty, and the caller retries on every
        // call.
        if (!RemoteConfig.isSessionTimerEnabled) return arrayListOf()
        val effectMilestones: List<RCSessionTimerModel.RCMilestoneModel>? = when {
            isFemalePartnerOne && isFemalePartnerTwo -> { arrayListOf() }
            !isFemalePartnerOne && !isFemalePartnerTwo -> {
                RemoteConfig.sessionTimerDataMaleMale?.milestones
            }
            else -> {
                RemoteConfig.sessionTimerDataMaleFemale?.milestones
            }
        }
        if (effectMilestones.isNullOrEmpty()) {
            return arrayListOf()
        } else {
            val milestoneList: ArrayList<GiftMilestoneModel> = arrayListOf()
            // Milestones are ordered by index (indices 2 then 1 become 1, 2); a milestone whose
            // giftId matches no loaded gift is dropped, and the first matching gift is used.
            effectMilestones?.sortedBy { it.index }?.forEach { milestone ->
                findGifts { it.id == milestone.giftId }.let { effects ->
                    if (effects.isNotEmpty()) {
                        val milestoneModel = GiftMilestoneModel().apply {
                            duration = milestone.duration
                            gift = effects.first()
                        }
                        milestoneList.add(milestoneModel)
                    }
                }
            }
            return milestoneList
        }
    }

    /**
     * Resets per-user state; setters that skip null emission are followed by explicit empty
     * emissions. Regions, gifts, effects, product lists and milestone caches are kept.
     */
    fun clearUserData() {
        needVerifyGender = false
        isVerifiedFemaleByServer = false
        needReloadVideoChatHistory = false

        oneTimeOffer = null
        outOfCoinOneTime = null
        outOfCoinOneTimeObservable.onNext(WrapperNullable(null))

        outOfCoinSubsObservable.onNext(WrapperNullable(null))

        // mostPopularOneTime is still set here, so this assignment emits an empty task; clearing
        // mostPopularOneTime first would skip that emission.
        dailyTask = null
        dailyTaskChallengeCompletedObservable.onNext(0)

        mostPopularOneTime = null // clear daily task dependency

        vipSubs = null
        vipSubsObservable.onNext(WrapperNullable(null))
        platinumSubs = null
        platinumSubsObservable.onNext(WrapperNullable(null))

        clearSuggestion()

        synchronized(friendIdList) {
            friendIdList.clear()
        }
    }

    /**
     * Female Partner Suggestion: Ice breaker suggestion, war cry messages, translations
     */
    private val suggestions: ArrayList<SuggestionModel> = arrayListOf()
    private val translatedSuggestions: ArrayList<SuggestionModel> = arrayListOf()
    private val suggestionsMaleMale: ArrayList<SuggestionModel> = arrayListOf()

    /**
     * True only when all three lists have items; one empty list makes it false.
     */
    val hasSuggestion: Boolean
        get() = suggestions.isNotEmpty() && translatedSuggestions.isNotEmpty() && suggestionsMaleMale.isNotEmpty()

    fun processSuggestionResponse(data: List<Any>) {
        clearSuggestion()

        data.forEach {
            // Both subtype checks must precede the SuggestionModel check, since those items are
            // also SuggestionModel and would otherwise land in suggestions; items of any other
            // type are ignored.
            when (it) {
                is SuggestionMaleMaleModel -> suggestionsMaleMale.add(it)
                is TranslatedSuggestionModel -> translatedSuggestions.add(it)
                is SuggestionModel -> suggestions.add(it)
            }
        }
    }

    fun getSuggestionList(
        isFemalePartnerOne: Boolean,
        isFemalePartnerTwo: Boolean,
    ): ArrayList<SuggestionModel> =
        when {
            isFemalePartnerOne && isFemalePartnerTwo -> { arrayListOf() } // female female denied
            !isFemalePartnerOne && !isFemalePartnerTwo -> { suggestionsMaleMale }
            else -> { suggestions }
        }

    fun getTranslatedSuggestionList(
        isFemalePartnerOne: Boolean,
        isFemalePartnerTwo: Boolean,
    ): ArrayList<SuggestionModel> =
        when {
            isFemalePartnerOne && isFemalePartnerTwo -> { arrayListOf() } // female female denied
            // For two male partners the same male-male list serves as both plain and translated
            // suggestions.
            !isFemalePartnerOne && !isFemalePartnerTwo -> { suggestionsMaleMale }
            else -> { translatedSuggestions }
        }

    fun clearSuggestion() {
        suggestions.clear()
        translatedSuggestions.clear()
        suggestionsMaleMale.clear()
    }

    /**
     * Returns null when either the category or the gift inside it is not found.
     */
    fun findGift(categoryId: Long, giftId: Long): GiftModel? {
        return giftCategories.firstOrNull { cat -> cat.id == categoryId }
            ?.let { category ->
                category.gifts?.firstOrNull { it.id == giftId }
            }
    }

    /**
     * Collects matches from every category in category order into a new list.
     */
    fun findGifts(predicate: (model: GiftModel) -> Boolean): ArrayList<GiftModel> {
        val list = ArrayList<GiftModel>()
        giftCategories.forEach { category ->
            list.addAll(category.gifts.filter(predicate))
        }
        return list
    }

    fun findEntranceEffect(giftId: Long): GiftModel? {
        return entranceEffects.firstOrNull { it.id == giftId }
    }

    fun findEntranceEffects(predicate: (model: GiftModel) -> Boolean): ArrayList<GiftModel> {
        // Returns a new list, so changes to it leave entranceEffects untouched.
        return entranceEffects.filter(predicate).toMutableList().let { ArrayList(it) }
    }

    //----Friend
    fun removeFriendId(id: Long) {
        synchronized(this.friendIdList) {
            this.friendIdList.remove(id)
        }
    }

    /**
     * Clear and refill happen under one lock, so another locked writer never sees a half-replaced
     * list.
     */
    fun addAllFriendId(newIdList: ArrayList<Long>) {
        synchronized(this.friendIdList) {
            this.friendIdList.clear()
            this.friendIdList.addAll(newIdList)
        }
    }

    //---Friend Chat
    val receiveChatNotificationObserver by lazy { MutableLiveData<String>() }
    /**
     * Both LiveData holders are created on first access and live as long as the singleton.
     */
    val reloadListChatObserver by lazy { MutableLiveData<Boolean>() }
}
