/*
 * Extends the product view model with user and friend actions. Each public method builds a
 * request, mostly a string-keyed map turned into a body by mapToRequestBody, and hands the
 * injected service's observable to an inherited helper (call, receiveData, receiveStatus or
 * receiveStatusOnly) along with the LiveData declared beside that method. Several actions chain a
 * second request with flatMap, so the observer only sees the outcome of the combined chain. The
 * add-friend and accept-request paths also record purchase analytics inside their success and
 * error consumers. verifyGender, getDailyTask and getSuggestion skip these helpers: they use a
 * Retrofit callback or subscribe on the io scheduler themselves, write into shared state, and
 * register disposables through addDisposable.
 */
package com.pririlin.moco360.base.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pririlin.ad.AdManager
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.model.GenderVerificationStatus
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.interest.model.UpdateInterestRequestModel
import com.pririlin.moco360.login.model.ApiTokenModel
import com.pririlin.moco360.main.friend.model.AddFriendModel
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.service.ChatServices
import com.pririlin.moco360.service.DocumentServices
import com.pririlin.moco360.service.EventServices
import com.pririlin.moco360.service.FriendServices
import com.pririlin.moco360.service.InterestServices
import com.pririlin.moco360.service.UserServices
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Open for subclassing. Every observer property uses lazy, so each LiveData instance is created
 * the first time it is read, whether by an observing screen or by the first posted result. The
 * lateinit services throw if they are read before injection, so injection must happen before any
 * action method runs.
 */
open class UserActionViewModel : InternalProductViewModel() {

    @Inject
    lateinit var userServices: UserServices

    @Inject
    lateinit var friendServices: FriendServices

    @Inject
    lateinit var chatServices: ChatServices

    @Inject
    lateinit var documentServices: DocumentServices

    @Inject
    lateinit var interestServices: InterestServices

    @Inject
    lateinit var eventServices: EventServices

    @Inject
    lateinit var adManager: AdManager

    val loginObserver: MutableLiveData<UIData<ApiTokenModel>> by lazy { MutableLiveData<UIData<ApiTokenModel>>() }

    @Deprecated("using reportUserSuccessObserver instead")
    val reportUserObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    val reportUserSuccessObserver: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    @Deprecated("using reportUser(List, Long) instead")
    fun reportUser(types: ArrayList<Int>, userId: Long) {
        val params = HashMap<String, Any>()
        params["types"] = types
        params["reported_user_id"] = userId
        call(userServices.reportUser(mapToRequestBody(params)), reportUserObserver)
    }
    /**
     * Puts the list of report types and the reported user id into one request body, then posts
     * only the Boolean data of the status reply to reportUserSuccessObserver.
     */
    fun reportUser(types: List<Int>, userId: Long) {
        val params = HashMap<String, Any>()
        params["types"] = types
        params["reported_user_id"] = userId
        receiveStatusOnly(
            userServices.reportUser(mapToRequestBody(params)),
            {
                reportUserSuccessObserver.postValue(it.data)
            }
        )
    }

    @Deprecated("using blockUserResultObserver instead")
    val blockUserObserver: ActionLiveData<ResponseModel<BlockedUserModel>> by lazy { ActionLiveData<ResponseModel<BlockedUserModel>>() }
    val blockUserResultObserver: MutableLiveData<UIData<BlockedUserModel>> by lazy { MutableLiveData<UIData<BlockedUserModel>>() }
    @Deprecated("using blockUser method instead")
    fun blockedUser(userId: Long, expectedData: Any? = null) {
        val params = HashMap<String, Any>()
        params["blocked_user_id"] = userId
        call(userServices.blockedUser(mapToRequestBody(params)), blockUserObserver, expectedData)
    }
    /**
     * Posts the whole UIData wrapper to blockUserResultObserver. expectedData is passed to
     * receiveData unchanged.
     */
    fun blockUser(userId: Long, expectedData: Any? = null) {
        val params = HashMap<String, Any>()
        params["blocked_user_id"] = userId
        receiveData(
            userServices.blockedUser(mapToRequestBody(params)),
            { blockUserResultObserver.postValue(it) },
            expectedData = expectedData
        )
    }

    val deleteBlockedUsersObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    fun deleteBlockedUser(blockedUserId: Long) {
        call(userServices.deleteBlockedUser(blockedUserId), deleteBlockedUsersObserver)
    }

    val markUserAsFavouriteObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /**
     * The favourite type goes into the body and also into call's third argument, the slot other
     * methods use for expectedData.
     */
    fun markUserAsFavourite(userId: Long, type: Int) {
        val params = HashMap<String, Any>()
        params["user_id"] = userId
        params["type"] = type
        call(userServices.markUserAsFavourite(mapToRequestBody(params)), markUserAsFavouriteObserver, type)
    }

    val getMyUserModelObserver: ActionLiveData<ResponseModel<UserModel>> by lazy { ActionLiveData<ResponseModel<UserModel>>() }
    /**
     * Returns the request without subscribing to it, so it can be chained. getMyUserInfo is the
     * variant that subscribes through call.
     */
    protected fun getMyUserInfoObserver(): Observable<ResponseModel<UserModel>> {
        return userServices.getMyUserInfo()
    }

    /**
     * Send response to [getMyUserModelObserver]
     */
    fun getMyUserInfo(expectedData: Any? = null) {
        call(getMyUserInfoObserver(), getMyUserModelObserver, expectedData)
    }

    val getFriendUserModelObserver: ActionLiveData<ResponseModel<UserModel>> by lazy { ActionLiveData<ResponseModel<UserModel>>() }
    /**
     * Used by getUserInfo and also as the second step of deleteFriendByUserId.
     */
    private fun getUserInfoObserver(userId: Long): Observable<ResponseModel<UserModel>> {
        return userServices.getUserInfo(userId)
    }

    /**
     * Send response to [getFriendUserModelObserver]
     */
    fun getUserInfo(userId: Long) {
        call(getUserInfoObserver(userId), getFriendUserModelObserver)
    }

    val getUserModelObserver: MutableLiveData<UIData<UserModel>> by lazy { MutableLiveData<UIData<UserModel>>() }
    val getUserModelErrorObserver: MutableLiveData<Throwable> by lazy { MutableLiveData<Throwable>() }
    /**
     * When isExplicitHandleError is true, errors go to getUserModelErrorObserver through onError.
     * When it is false, onError is null and errors take receiveData's default handling.
     */
    fun getUserModel(userId: Long, isExplicitHandleError: Boolean = false, expectedData: Any? = null) {
        receiveData(
            userServices.getUserModel(userId),
            {
                getUserModelObserver.postValue(it)
            },
            expectedData = expectedData,
            onError = if (isExplicitHandleError) {
                getUserModelErrorObserver
            } else null,
        )
    }

    val deleteFriendObserver: ActionLiveData<ResponseModel<UserModel>> by lazy { ActionLiveData<ResponseModel<UserModel>>() }
    fun deleteFriendByUserId(friendId: Long) {
        val params = HashMap<String, Any>()
        params["user_id"] = friendId
        // The delete reply is discarded and the friend's profile is fetched next, so
        // deleteFriendObserver receives the refreshed UserModel, not the delete status. If the
        // delete request errors, flatMap passes the error on and the profile is never requested.
        val observable = userServices.deleteFriendByUserId(mapToRequestBody(params))
            .flatMap {
                getUserInfoObserver(friendId)
            }
        call(observable, deleteFriendObserver)
    }

    val unfriendSuccessObserver: MutableLiveData<UIData<Boolean>> by lazy { MutableLiveData<UIData<Boolean>>() }
    fun unfriend(friendId: Long) {
        val params = HashMap<String, Any>()
        params["user_id"] = friendId
        // friendId is passed as expectedData alongside the status result.
        receiveStatus(
            userServices.unfriend(mapToRequestBody(params)),
            { unfriendSuccessObserver.postValue(it) },
            expectedData = friendId
        )
    }

    /**
     * Forwards to addFriendById with coinAmount left at its default of 0, so a paid add from this
     * overload reports 0 coins to analytics.
     */
    fun addFriend(userModel: UserModel, screen: String, isFree: Boolean) {
        addFriendById(userModel.id, screen, isFree)
    }

    val addFriendObserver: ActionLiveData<ResponseModel<AddFriendModel>> by lazy { ActionLiveData<ResponseModel<AddFriendModel>>() }

    fun addFriendById(receiverId: Long, screen: String, isFree: Boolean, coinAmount: Int = 0) {
        val params = HashMap<String, Any>()
        params["receiver_id"] = receiverId
        val observable = friendServices.addFriend(mapToRequestBody(params))
        call(observable,
            Consumer<ResponseModel<AddFriendModel>> {
                // The response is sent with coinAmount as the expected data.
                addFriendObserver.sendAction(it, coinAmount)
                // Only the "Discover call" screen records the call analytic, labelled "Free" or
                // "Paid" from isFree. Every other screen records nothing here.
                when (screen) {
                    "Discover call" -> {
                        val type = if (isFree) "Free" else "Paid"
                        VCAnalytic.trackAddFriendInDiscoverCall(type)
                    }
                    else -> {}
                }
                // Purchase success is tracked for every non-free add, whatever the screen, with
                // the Int coin amount converted to Float.
                if (!isFree) {
                    IAPAnalytic.trackProductPurchaseSuccessful(
                        screen,
                        "IAP",
                        "Add friend",
                        coinAmount.toFloat(),
                        "Coins",
                    )
                }

            },
            Consumer<Throwable> {
                // The error is delivered with coinAmount as expected data, matching the success
                // path.
                addFriendObserver.sendAction(it, coinAmount)
                // Failure analytics run only for the app's Error type on a paid add, and carry its
                // isNotEnoughCoin flag. Other throwables, such as transport exceptions, still
                // reach the observer but are not tracked.
                if (it is Error) {
                    if (!isFree) {
                        IAPAnalytic.trackProductPurchaseFailed(
                            screen,
                            "IAP",
                            "Add Friend",
                            coinAmount.toFloat(),
                            "Coins",
                            it.isNotEnoughCoin
                        )
                    }
                }
            }
        )
    }

    val addFriendResultObserver: MutableLiveData<UIData<AddFriendModel>> by lazy { MutableLiveData<UIData<AddFriendModel>>() }
    /**
     * Sends the same add-friend request as addFriendById but records no analytics. The UIData
     * result goes to addFriendResultObserver, with expectedData and onError both explicitly null.
     */
    fun addFriend(receiverId: Long, coinAmount: Int = 0) {
        val params = HashMap<String, Any>()
        params["receiver_id"] = receiverId
        receiveData(
            friendServices.addFriend(mapToRequestBody(params)),
            {
                addFriendResultObserver.postValue(it)
            },
            expectedData = null,
            onError = null,
        )
    }

    val updateUserObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /**
     * isNullOrEmpty treats an empty interest list like null, so interestIds = [] sends only the
     * user update. With ids, the interest update starts only after the user update emits, and the
     * observer receives the interest reply. Both branches pass params as expected data.
     */
    fun updateUser(params: HashMap<String, out Any?>, interestIds: List<Long>? = null) {
        if (interestIds.isNullOrEmpty()) {
            call(userServices.updateUser(mapToRequestBody(params)), updateUserObserver, params)
        } else {
            val observable = userServices.updateUser(mapToRequestBody(params))
                .flatMap {
                    interestServices.updateUserInterest(UpdateInterestRequestModel(interestIds))
                }
            call(observable, updateUserObserver, params)
        }
    }

    val activeUserObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /**
     * A null userModel leaves gender, names and birthdate as null map entries. The birthdate comes
     * from birthdayAsSecond, and the interest ids are sent as a list in the same body.
     */
    fun activeUser(userModel: UserModel?, avatarDocumentId: Long?, interestIds: List<Long>) {
        val params = HashMap<String, Any?>()
        params["gender"] = userModel?.gender
        params["first_name"] = userModel?.firstName
        params["last_name"] = userModel?.lastName
        params["avatar_document_id"] = avatarDocumentId
        params["interests"] = interestIds
        params["birthdate"] = userModel?.birthdayAsSecond
        call(userServices.activeUser(mapToRequestBody(params)), activeUserObserver)
    }

    val acceptFriendRequestObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    val declineFriendRequestObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /**
     * Uses the same endpoint as acceptFriendRequest; only the status value differs, 2 here and 1
     * there.
     */
    fun declineFriendRequest(userId: Long, expectedData: Any? = null) {
        val params = HashMap<String, Any>()
        params["user_id"] = userId
        params["status"] = 2
        val observable = friendServices.updateFriendRequest(mapToRequestBody(params))
        call(observable, declineFriendRequestObserver, expectedData)
    }

    fun acceptFriendRequest(userId: Long, isFree: Boolean, screen: String, coinAmount: Float, expectedData: Any? = null) {
        val params = HashMap<String, Any>()
        params["user_id"] = userId
        params["status"] = 1
        val observable = friendServices.updateFriendRequest(mapToRequestBody(params))
        call(observable,
            Consumer<BaseResponseModel> {
                acceptFriendRequestObserver.sendAction(it, expectedData)
                // Success analytics need both a paid request and a strictly positive amount. A
                // paid accept with coinAmount 0f records nothing.
                if (!isFree && coinAmount > 0) {
                    IAPAnalytic.trackProductPurchaseSuccessful(
                        screen,
                        "IAP",
                        "Accept Friend",
                        coinAmount,
                        "Coins",
                    )
                }
            },
            Consumer<Throwable> {
                // The error reaches the observer before any analytics. Failure tracking follows
                // the same paid-and-positive rule and additionally requires the app's Error type.
                acceptFriendRequestObserver.sendAction(it, expectedData)
                if (it is Error) {
                    if (!isFree && coinAmount > 0) {
                        IAPAnalytic.trackProductPurchaseFailed(
                            screen,
                            "IAP",
                            "Accept Friend",
                            coinAmount,
                            "Coins",
                            it.isNotEnoughCoin,
                        )
                    }
                }
            }
        )
    }

    val getRewardListObserver: ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>> by lazy { ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>>() }
    /**
     * Requests offers with fixed status filters 0, 1 and 2 and type filter 2, delivered to
     * getRewardListObserver.
     */
    fun getRewardList() {
        val statusList = listOf(0, 1, 2)
        val typeList = listOf(2)
        getOfferList(statusList, typeList, getRewardListObserver)
    }

    private fun getOfferList(
        statusList: List<Int>,
        typeList: List<Int>,
        callback: ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>>
    ) {
        call(userServices.getOfferList(statusList, typeList), callback)
    }

    val giveCoinObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    fun rewardForUser(offer: OfferProductModel) {
        val params = HashMap<String, Any>()
        params["offer_id"] = offer.id
        // Each failure resubscribes after a 3-second delay, for at most three resubscriptions.
        // A failure after the last resubscription is passed on to the observer as the error.
        val observable = userServices.rewardForUser(mapToRequestBody(params))
            .retryWhen { attempts ->
                var retries = 0
                // retries lives inside the retryWhen function, which runs once per subscription,
                // so the count restarts for each subscription. Four failures in a row give four
                // attempts with about 9 seconds of waiting before the fourth error reaches
                // giveCoinObserver.
                attempts.flatMap { error ->
                    if (++retries > 3) Observable.error<Long>(error) else Observable.timer(3, TimeUnit.SECONDS)
                }
            }
        call(observable, giveCoinObserver)
    }

    /**
     * The file is sent as the "image" part with an image/jpeg type whatever its real format. The
     * upload's document id then feeds a user update. If the upload reply has no data,
     * avatar_document_id is sent as null.
     */
    fun updateAvatar(imagePath: String) {
        val file = File(imagePath)
        val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("image", file.name, requestFile)
        val observable = documentServices.uploadDocument(body)
            .flatMap {
                val params = HashMap<String, Any?>()
                params["avatar_document_id"] = it.data?.id
                userServices.updateUser(mapToRequestBody(params))
            }
        // Shares updateUserObserver with updateUser but passes no expected data, whereas
        // updateUser passes its params.
        call(observable, updateUserObserver)
    }

    val verifyGenderObserver: ActionLiveData<ResponseModel<Boolean>> by lazy { ActionLiveData<ResponseModel<Boolean>>() }
    fun verifyGender(pathList: ArrayList<String>) {
        val builder = MultipartBody.Builder()
        val fileList = arrayListOf<File>()
        // Paths whose file does not exist are skipped silently. Each existing file becomes one
        // "images" part, and fileList keeps the same files for deletion later.
        pathList.forEach { filePath ->
            val file = File(filePath)
            if (file.exists()) {
                fileList.add(file)
                builder.addFormDataPart("images", file.name, RequestBody.create("image/jpeg".toMediaTypeOrNull(), file))
            }
        }
        // OkHttp's MultipartBody.Builder.build throws when no part was added. The catch turns that
        // case into an empty list, which the check below handles.
        val parts = try {
            builder.build().parts
        } catch (e: Exception) { e.printStackTrace(); listOf() }
        Logger.d("verifyGender -> parts: ${parts.size}, fileList: ${fileList.size}")
        // Example: three paths, none of which exists, make build throw, so parts is empty. false
        // is sent to the observer and no request is made.
        if (parts.isEmpty()) {
            Logger.e("verifyGender -> ignore -> parts: ${parts.size}, fileList: ${fileList.size}")
            verifyGenderObserver.sendAction(ResponseModel(false, 0))
            return
        }
        // Uses an asynchronous Retrofit callback instead of the Rx helpers. Any outcome is reduced
        // to a ResponseModel of true or false for the observer.
        documentServices.verifyGender(parts).enqueue(object : Callback<BaseResponseModel> {
            override fun onFailure(call: Call<BaseResponseModel>, t: Throwable) {
                Logger.d("verifyGender -> onFailure")
                try {
                    verifyGenderObserver.sendAction(ResponseModel(false, 0))
                } catch (e: Exception) {}
            }

            // Only the HTTP success status is checked; the body is not read. The local files are
            // deleted only after success, so on failure or a non-success code they remain on disk.
            // Exceptions from sending or deleting are swallowed.
            override fun onResponse(call: Call<BaseResponseModel>, response: Response<BaseResponseModel>) {
                Logger.d("verifyGender -> onResponse")
                try {
                    if (response.isSuccessful) {
                        verifyGenderObserver.sendAction(ResponseModel(true, 1))
                        FileUtils.deleteFiles(fileList) // remove gender document in local storage
                    } else {
                        verifyGenderObserver.sendAction(ResponseModel(false, 0))
                    }
                } catch (e: Exception) {}
            }

        })
    }

    val updateVerifyGenderObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /**
     * Only status.value goes into the body. The status object itself is passed as expected data.
     */
    fun updateVerifyGender(status: GenderVerificationStatus) {
        val params = HashMap<String, Any>()
        params["status"] = status.value
        call(userServices.updateVerifyGender(mapToRequestBody(params)), updateVerifyGenderObserver, status)
    }

    /**
     * delay shifts when the result is emitted, not when the request is sent, so the network call
     * starts at once and its data is applied after delayMillis. The time zone id comes from the
     * device's default Calendar.
     */
    fun getDailyTask(country: String, delayMillis: Long = 0) {
        val timeZone = Calendar.getInstance().timeZone.id
        val disposable = eventServices.getDailyTask(country, timeZone)
            .delay(delayMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    Logger.d("UserActionViewModel -> getDailyTask -> data: $it")
                    // A reply with null data leaves appShareData.dailyTask unchanged, and errors
                    // are only logged, so no observer is notified either way.
                    it.data?.let {
                        appShareData.dailyTask = it
                    }
                },
                {
                    Logger.d("UserActionViewModel -> getDailyTask -> error: $it")
                }
            )
        addDisposable(disposable)
    }

    /**
     * Does nothing when no user is stored in preferences. The update's completion callback ignores
     * both of its arguments.
     */
    fun updateChatSDKUser() {
        appSharedPref.userModel?.let {
            addDisposable(ChatSDKUtil.updateUser(it) { _, _ -> })
        }
    }

    protected fun getSuggestion() {
        // Returns early once shared data already holds suggestions, so repeat calls send no
        // requests.
        if (appShareData.hasSuggestion) {
            Logger.d("UserActionViewModel -> getSuggestion -> existed")
            return
        }
        val userModel = appSharedPref.userModel
        // A verified-female user gets "female" suggestions and "male" translated ones. Any other
        // user, including a null one, gets the reverse. The third source always asks for
        // "male-male".
        val suggestionGender = if (userModel?.isVerifiedFemale == true) "female" else "male"
        val translatedGender = if (userModel?.isVerifiedFemale == true) "male" else "female"
        val languageCode = DeviceUtils.getDeviceLanguageCode()
        val suggestionSource = chatServices.getSuggestion(languageCode, suggestionGender)
        val translatedSuggestionSource = chatServices.getTranslatedSuggestion(languageCode, translatedGender)
        val maleMaleSuggestionSource = chatServices.getSuggestionMaleMale(languageCode, "male-male")

        // combineLatest emits only after all three sources have emitted. Any single error goes to
        // the error handler, which stores an empty list, so a partial result is never stored.
        val disposable = Observable.combineLatest(
            suggestionSource,
            translatedSuggestionSource,
            maleMaleSuggestionSource,
            { responseModelSuggestion, responseModelTranslatedSuggestion, responseModelSuggestionMM ->
                val list: List<Any> = mutableListOf()
                // Sources with null or empty data are skipped. The merged list keeps the order:
                // own-gender suggestions, then translated suggestions, then male-male suggestions.
                if (!responseModelSuggestion.data.isNullOrEmpty()) (list as? MutableList)?.addAll(responseModelSuggestion.data!!)
                if (!responseModelTranslatedSuggestion.data.isNullOrEmpty()) (list as? MutableList)?.addAll(responseModelTranslatedSuggestion.data!!)
                if (!responseModelSuggestionMM.data.isNullOrEmpty()) (list as? MutableList)?.addAll(responseModelSuggestionMM.data!!)
                return@combineLatest list
            }
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    Logger.d("UserActionViewModel -> getSuggestion -> data: $it")
                    appShareData.processSuggestionResponse(it)
                },
                {
                    Logger.d("UserActionViewModel -> getSuggestion -> error: $it")
                    appShareData.processSuggestionResponse(listOf())
                }
            )
        addDisposable(disposable)
    }

}
