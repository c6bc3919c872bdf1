/*
 * Runs a one-to-one chat between the signed-in user (me) and one participant on top of a
 * Firebase-backed chat SDK. observerChatParticipantModel records the participant id, attaches
 * listeners for online status and profile meta, and fetches the profile over REST. That fetch ends
 * in findExistingThread, which either joins the thread named from both ids and loads recent
 * history, or watches my threads node until that thread appears. Text, gift and suggestion sends
 * all go through the joined thread in mThread, and stored messages are turned into display models
 * by formatMessage. leaveThread undoes the listeners and cancels everything in mChatDisposable.
 */
package com.pririlin.moco360.main.friend.viewmodel

import android.content.res.Configuration
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.JsonUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.chat.extention.metaMessageType
import com.pririlin.moco360.chat.extention.userModel
import com.pririlin.moco360.chat.model.ChatSDKActions
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.MessageAddManager
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.model.PrivateGiftNotificationModel
import com.pririlin.moco360.chat.model.SingleMessageModel
import com.pririlin.moco360.chat.model.SpecialMessageModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import com.pririlin.moco360.main.message.model.RtcSuggestionModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.rtc.SendFrom
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import sdk.chat.core.dao.Message
import sdk.chat.core.dao.Thread
import sdk.chat.core.dao.User
import sdk.chat.core.interfaces.ThreadType
import sdk.chat.firebase.adapter.FirebasePaths
import sdk.chat.firebase.adapter.wrappers.MessageWrapper
import sdk.chat.firebase.adapter.wrappers.ThreadWrapper
import sdk.chat.firebase.adapter.wrappers.UserWrapper
import sdk.guru.common.DisposableMap
import sdk.guru.realtime.RealtimeEventListener

class PrivateChatFragmentViewModel : InAppProductViewModel(), ChatSDKActions {

    /**
     * Set only by observerChatParticipantModel. createThread and processUserThreadChanged build
     * the thread name from it and give up while it is still 0.
     */
    private var mParticipantId: Long = 0
    val mTag = "PrivateChatFragmentViewModel"
    /**
     * Holds the subscriptions for thread creation, history loading and message pushes, so that
     * leaveThread can cancel them all at once.
     */
    private val mChatDisposable = DisposableMap()
    /**
     * The joined thread, assigned only in joinThread and cleared in leaveThread. While it is null,
     * the send methods return null and push nothing.
     */
    private var mThread: Thread? = null
    /**
     * Makes observerChatParticipantModel register its listeners only once. After the first call,
     * later calls return at once, even with a different id.
     */
    private var mIsObservingChatParticipantModel = false
    /**
     * The participant profile fetched over REST. formatMessage and the gift strings take the
     * participant's id, name and avatar from it.
     */
    private var mParticipant: UserModel? = null
    /**
     * The participant as the chat SDK sees it, kept fresh by the Firebase listeners. Device
     * language and the verified-female flag used for suggestions are read from it.
     */
    private var mChatParticipant: User? = null
    /**
     * Kotlin lazy reads appSharedPref.userModel once, on first access, and keeps that value for
     * the life of this view model.
     */
    val me: UserModel? by lazy { appSharedPref.userModel }
    val gson: Gson by lazy { Gson() }
    /**
     * Posts true when createThread(onResult) starts creating a thread and false once the SDK
     * answers, whether or not a thread came back.
     */
    val creatingThreadObserver = MutableLiveData<Boolean>()
    val updateParticipantInfo = MutableLiveData<Boolean>()
    /**
     * Posts true after every search, whether or not a thread was found.
     */
    val findExistingThreadResultObserver = MutableLiveData<Boolean>()
    /**
     * Posts the first page of history loaded right after joining an existing thread.
     */
    val lastMessageList = MutableLiveData<ArrayList<OnMessageModelListener<Message>>>()
    /**
     * Posts older pages. An empty list means nothing older was found.
     */
    val loadMoreMessage = MutableLiveData<ArrayList<OnMessageModelListener<Message>>>()
    /**
     * Posts the date of the thread's last message when the thread is joined.
     */
    val lastMessageDate: MutableLiveData<Date> by lazy { MutableLiveData<Date>() }
    override val joinOrCreateThreadResult = MutableLiveData<Thread>()
    override val messageAdded = MutableLiveData<Message>()
    override val receiveRtcMessage = MutableLiveData<Any>()
    private var userRef: DatabaseReference? = null
    private var userModelRef: DatabaseReference? = null
    /**
     * Holds suggestion texts in the participant's language. It is refilled asynchronously by
     * getParticipantSuggestion and read by sendSuggestion.
     */
    private val mParticipantTranslatedSuggestion: ArrayList<SuggestionModel> = ArrayList()

    /**
     * Attached to my user-threads node only while no thread has been found, so a thread the
     * participant creates later can be picked up.
     */
    private val mThreadEventListener = RealtimeEventListener()
        .onValue { snapshot, hasValue ->
            processUserThreadChanged(
                snapshot, hasValue
            )
        }

    val thread: Thread? get() = mThread

    /**
     * Reports whether a thread is held in mThread.
     */
    override val hasJoinedThread: Boolean get() = thread != null

    /**
     * mParticipant is set first, so the messages findExistingThread loads are attributed to this
     * participant. A null user searches with id 0. Each call repeats the search until a thread is
     * joined.
     */
    private fun setMParticipant(user: UserModel?) {
        mParticipant = user
        if (!hasJoinedThread) {
            findExistingThread(me?.id ?: 0L, user?.id ?: 0L)
        }
    }

    fun getParticipant(): UserModel? {
        return mParticipant
    }

    fun getChatParticipant(): User? {
        return mChatParticipant
    }

    fun getParticipantId() = mParticipantId

    /**
     * Returns an empty string until the participant profile has been loaded.
     */
    fun getParticipantName() = mParticipant?.getDisplayName() ?: ""

    /**
     * Returns an empty string when the language is unknown. The gift text then falls back to
     * English, and getParticipantSuggestion sends "default" instead.
     */
    fun getParticipantDeviceLanguage() = mChatParticipant?.userModel?.deviceLanguage ?: ""


    /**
     * Builds the thread through the shared createThread helper. A null result is ignored, so
     * joinOrCreateThreadResult only ever receives threads that were actually joined.
     */
    override fun joinOrCreateThread(name: String, userList: List<User>, threadType: Int) {
        createThread(name = name, userList = userList, threadType = threadType) { thread ->
            thread?.let {
                Logger.d("$mTag -> joinOrCreateThread -> join to thread: id: ${thread.id}, name: ${thread.name}, entityID: ${thread.entityID}")
                joinThread(thread = thread)
                joinOrCreateThreadResult.postValue(thread)
            }
        }
    }

    /**
     * Teardown order: stop message listening on the thread first, then clear mThread so
     * hasJoinedThread turns false. After that, remove the participant and message-added listeners,
     * stop the threads-node listener and cancel pending work. If turning messages off throws, the
     * stack trace is printed and teardown continues.
     */
    override fun leaveThread() {
        try {
            ThreadWrapper(mThread).messagesOff()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mThread = null
        removeListener()
        userThreadOff(me?.id ?: 0L)
        mChatDisposable.dispose()
    }

    /**
     * The translated text becomes the message text and the typed text is passed as originText. For
     * the sender's own messages, formatTextMessage shows the "original_text" meta value; for the
     * other side's messages, it shows "text".
     */
    override fun sendText(text: String, screen: String, translatedText: String): Message? {
        return sendMessage(
            text = translatedText,
            data = null,
            messageType = MessageType.TEXT,
            screen = screen,
            originText = text
        )
    }

    /**
     * Does two independent things. A REST call records the gift and charges coins, while the chat
     * message is created and pushed right away without waiting for that call. Both the success and
     * the error callback pass the computed total to sendGiftObserver.
     */
    override fun sendGift(
        gift: GiftModel,
        quantity: Int,
        receiverId: Long,
        screen: String,
        sendFrom: SendFrom,
        isPurchased: Boolean,
        expectedData: Any?
    ): Message? {
        val context = appSharedPref.context
        val giftId = gift.id
        val giftCategoryId = gift.categoryId
        val totalGift = quantity
        // For example, quantity 3 of a gift whose giftAmount is 50 gives a total of 150. That
        // amount is subtracted locally only when the REST call succeeds.
        val total = totalGift * gift.giftAmount
        val payload = RtcGiftModel(giftId, giftCategoryId, totalGift, false)
        val rtcGiftModel = SpecialMessageModel<RtcGiftModel>(MessageType.GIFT, payload)
        val hashMap = hashMapOf(
            "gift_id" to giftId,
            "quantity" to totalGift,
            "receiver_id" to receiverId,
            "product" to "pulse"
        )

        call(giftServices.sendGift(mapToRequestBody(hashMap)), {
            appSharedPref.minusCoinLocally(total)
            sendGiftObserver.sendAction(it, total)
            // The analytics flag is true only when the gift was sent from GIFT_SOFT_NODGES.
            val isFromRandomChat = sendFrom == SendFrom.GIFT_SOFT_NODGES
            VCAnalytic.trackSendGift(
                screen = screen,
                giftName = gift.giftName,
                giftValueInCoins = gift.priceInCoin,
                receiverId = receiverId.toString(),
                isViaSoftNodges = isFromRandomChat,
                isPurchasedGift = isPurchased
            )
        }, {
            sendGiftObserver.sendAction(it, total)
        })

        // This JSON is the message data that formatGiftMessage later decodes with
        // SpecialMessageModel.fromJson.
        val giftMeta = gson.toJson(rtcGiftModel)
        val chatSdkGiftModel = appShareData.findGift(giftCategoryId, giftId)
        val giftName = chatSdkGiftModel?.giftName ?: ""
        // The origin text uses the app's current locale, while the translated text uses the
        // participant's language. Both fill the format string in the same order: my name, the
        // participant's name, the quantity, then the gift name.
        val originMessage =
            context.resources.getString(
                R.string.msg_send_gift, me?.getDisplayName() ?: "",
                getParticipant()?.getDisplayName() ?: "", totalGift.toString(), giftName
            )
        val translateMessage =
            createSendGiftMessageFromParticipantLanguage(totalGift.toString(), giftName)
        return sendMessage(
            text = translateMessage,
            data = giftMeta,
            messageType = MessageType.GIFT,
            screen = screen,
            originText = originMessage
        )
    }

    /**
     * An add-friend suggestion also starts an addFriendById request, and it is free when my
     * profile says features are used free. The message is sent either way. Its origin text comes
     * from the shared suggestion list filtered by both verified-female flags. Its sent text comes
     * from the participant's translated variants when some are loaded, and otherwise from the
     * origin text.
     */
    override fun sendSuggestion(suggestion: SuggestionModel, receiverId: Long, screen: String): Message? {
        val userModel = appSharedPref.userModel
        val gender = userModel?.gender ?: 0
        val payload = RtcSuggestionModel(suggestion.id, gender, false)
        val rtcSuggestionModel = SpecialMessageModel<RtcSuggestionModel>(MessageType.SUGGESTION, payload)
        if (suggestion.isRequestAddFriend) {
            val isFree = appSharedPref.userModel?.isUsedFeaturesFree ?: false
            addFriendById(
                receiverId = receiverId,
                screen = screen,
                isFree = isFree,
                coinAmount = suggestion.addFriendCoin
            )
        }
        val meta = gson.toJson(rtcSuggestionModel)
        val isMeVipFemale = me?.isVerifiedFemale ?: false
        val isParticipantVipFemale = mChatParticipant?.userModel?.isVerifiedFemale ?: false
        // Parsing the freshly built JSON gives back the id that was put into the payload. If
        // parsing yields nothing, the id falls back to 0 and matches no suggestion.
        val meteSuggestion = SpecialMessageModel.fromJson(
            gson, meta, RtcSuggestionModel::class.java
        )
        val suggestionId = (meteSuggestion?.data as? RtcSuggestionModel)?.id ?: 0L
        val chatSdkSuggestion = appShareData.getSuggestionList(
            isMeVipFemale,
            isParticipantVipFemale
        ).find { it.id == suggestionId }
        val originMessage = chatSdkSuggestion?.suggestionText ?: ""
        // This list is empty until getParticipantSuggestion's request has answered. Until then the
        // untranslated text is sent.
        val suggestionSendTranslator = mParticipantTranslatedSuggestion.find { it.id == suggestionId }
        val translateMessage = if (suggestionSendTranslator != null) {
            val messageSize = suggestionSendTranslator.getMessages().size
            // One variant is picked at random. With three variants, the index is 0, 1 or 2.
            val index = (0 until messageSize).random()
            suggestionSendTranslator.getMessages()[index]
        } else originMessage
        return sendMessage(
            text = translateMessage,
            data = meta,
            messageType = MessageType.SUGGESTION,
            screen = screen,
            originText = originMessage
        )
    }


    /**
     * Order matters here. mParticipantId is stored before reloadFriendModel, because the REST
     * result leads to findExistingThread and later to processUserThreadChanged, which both need
     * the id. The SDK's cached user is published immediately, then refreshed when metaOn completes
     * on the io scheduler. Two Firebase listeners are then attached: one on the user node for
     * online status and one on its meta/user child for profile changes.
     */
    fun observerChatParticipantModel(userId: Long) {
        if (mIsObservingChatParticipantModel) {
            return
        }
        mParticipantId = userId
        mIsObservingChatParticipantModel = true
        val userWrapper = UserWrapper(userId.toString())

        val user = userWrapper.model
        updateChatParticipant(user)

        // subscribe(Action, Consumer) runs the action when the completable finishes. Errors are
        // only logged.
        userWrapper.metaOn()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(Action {
                val userModel = userWrapper.model
                Logger.d("$mTag -> getChatParticipantModel -> onlineOn -> isOnline: ${userModel?.isOnline}, lastOnline: ${userModel?.lastOnline}")
                updateChatParticipant(userModel)
            }, Consumer { throwable ->
                Logger.d("$mTag ->getChatParticipantModel -> onlineOn -> onlineOn -> throwable: $throwable")
            }).also { addDisposable(it) }
        reloadFriendModel(userId)
        userRef = FirebasePaths.userRef(userId.toString())
        userRef?.addValueEventListener(mUserOnlineStatusListener)
        userModelRef = FirebasePaths.userRef(userId.toString())
            .child("meta")
            .child("user")
        userModelRef?.addValueEventListener(mUserModelMetaListener)
    }

    /**
     * The meta/user node holds the profile as a JSON string. Only when that string parses to a
     * UserModel is it copied into the SDK user's "user" meta and the translated suggestions
     * reloaded. The reload happens because language or verified status may have changed. If
     * mChatParticipant is still null, the copy is skipped but the reload still runs.
     */
    private val mUserModelMetaListener =
        RealtimeEventListener().onValue { snapshot, hasValue ->
            if (hasValue) {
                val metaUserModelString = snapshot.getValue(String::class.java) ?: ""
                val type =
                    object : TypeToken<UserModel>() {}.type
                val userModel = JsonUtils.fromJson(metaUserModelString, type) as UserModel?
                Logger.d("$mTag -> metaChange -> ${userModel?.deviceLanguage}")
                if (userModel != null) {
                    mChatParticipant?.setMetaValue("user", metaUserModelString)
                    getParticipantSuggestion()
                }
            }
        }

    /**
     * Online status is read from the user node. If an "online" key is present and true, the user
     * is marked online. If the key is present but false, nothing changes. If the key is absent but
     * "last-online" exists, the user is marked offline and the millisecond timestamp becomes the
     * last-online date. Observers are only notified when that timestamp is non-null.
     */
    private val mUserOnlineStatusListener = RealtimeEventListener().onValue { snapshot, hasValue ->
        if (hasValue) {
            mChatParticipant?.let { user ->
                val hasOnlineKey = snapshot.hasChild(ONLINE)
                if (hasOnlineKey) {
                    val isOnline = snapshot.child(ONLINE).getValue(Boolean::class.java)
                    if (isOnline is Boolean) {
                        if (isOnline) {
                            user.setIsOnline(true)
                            updateChatParticipant(user)
                        }
                    }
                } else {
                    val hasLastOnline = snapshot.hasChild(LAST_ONLINE)
                    if (hasLastOnline) {
                        user.setIsOnline(false)
                        val lastOnline = snapshot.child(LAST_ONLINE).getValue(Long::class.java)
                        if (lastOnline != null) {
                            user.setLastOnline(Date(lastOnline))
                            updateChatParticipant(user)
                        }
                    }
                }
            }
        }
    }

    /**
     * A successful fetch goes through updateParticipant. That path also searches for the thread
     * again while none is joined.
     */
    fun reloadFriendModel(userId: Long) {
        receiveData(userServices.getUserModel(userId), {
            updateParticipant(user = it.data)
        })
    }


    /**
     * Looks the thread up by the name built from both ids. If found, it is joined, its recent
     * history is loaded and translated suggestions are fetched. If not, my threads node is watched
     * so the thread is noticed once it exists. findExistingThreadResultObserver is posted in both
     * cases.
     */
    fun findExistingThread(myId: Long, participantId: Long) {
        getSuggestion()
        val threadName = buildThreadName(myId, participantId)
        val thread = ChatSDKUtil.findThread(
            name = threadName,
            userId1 = myId.toString(),
            userId2 = participantId.toString(),
            type = ThreadType.Private
        )
        if (thread != null) {
            joinThread(thread)
            loadLastMessage(thread)
            getParticipantSuggestion()
        } else {
            userThreadOn(myId)
        }
        findExistingThreadResultObserver.postValue(true)
    }

    /**
     * Only works while no thread is joined, and it needs a positive id for both me and the
     * participant; otherwise it reports null at once. The created thread is joined before onResult
     * runs, so sends made from the callback find mThread set.
     */
    override fun createThread(onResult: (Thread?) -> Unit) {
        if (mThread == null) {
            Logger.d("$mTag -> sendMessage -> thread isn't created yet -> create a new one")
            val myId = me?.id ?: run {
                onResult(null)
                return
            }
            if (myId <= 0 || mParticipantId <= 0) {
                onResult(null)
                return
            }
            Logger.d("$mTag -> sendMessage -> start to create a thread")
            creatingThreadObserver.postValue(true)
            val threadName = buildThreadName(myId, mParticipantId)
            createThread(
                threadName, listOf(UserWrapper(mParticipantId.toString()).model), ThreadType.Private
            ) { thread ->
                Logger.d("$mTag -> sendMessage -> create thread result, thread: $thread")
                thread?.let {
                    Logger.d("$mTag -> sendMessage -> thread created -> join to thread: id: ${it.id}, name: ${it.name}, entityID: ${it.entityID}")
                    joinThread(thread)
                }
                creatingThreadObserver.postValue(false)
                onResult(thread)
            }
        }
    }

    /**
     * updateParticipantInfo is posted after each change so the UI reloads the participant's name
     * and status.
     */
    private fun updateChatParticipant(user: User) {
        this.mChatParticipant = user
        this.updateParticipantInfo.postValue(true)
    }

    /**
     * setMParticipant may also start a thread search, so the profile is stored before that
     * search's history is formatted.
     */
    private fun updateParticipant(user: UserModel?) {
        this.setMParticipant(user)
        this.updateParticipantInfo.postValue(true)
    }

    /**
     * The SDK call is kept in mChatDisposable, so leaveThread can cancel it. The private-chat
     * counter goes up only for a non-null private thread.
     */
    fun createThread(
        name: String, userList: List<User>, threadType: Int, onResult: (Thread?) -> Unit
    ) {
        mChatDisposable.add(
            ChatSDKUtil.createThread(
                name, userList, threadType
            ) { thread, _ ->
                if (thread != null && threadType == ThreadType.Private) {
                    UserAnalytic.increasePrivateChatInitialed()
                }
                onResult(thread)
            })
    }

    /**
     * Changes the profile object in place and posts nothing, so observers are not told about it.
     */
    fun updateFriendStatus(status: Int) {
        mParticipant?.friendStatus = status
    }

    /**
     * mThread is set before anything else, so sends work as soon as the thread is joined. The
     * last-message date is posted only if the thread has a last message, and the new-message
     * listener is registered for this thread.
     */
    private fun joinThread(thread: Thread) {
        mThread = thread
        val threadWrapper = ThreadWrapper(thread)
        threadWrapper.on()
        val lastMessage = thread.lastMessage()
        if (lastMessage != null) {
            lastMessageDate.postValue(lastMessage.date)
        }
        observeMessageAdded(thread)
    }

    /**
     * The threads node of the given user is watched until processUserThreadChanged finds the
     * matching thread.
     */
    private fun userThreadOn(userId: Long) {
        FirebasePaths.userThreadsRef(userId.toString())
            .addValueEventListener(mThreadEventListener)
    }

    private fun userThreadOff(userId: Long) {
        FirebasePaths.userThreadsRef(userId.toString())
            .removeEventListener(mThreadEventListener)
    }

    /**
     * Reacts only to a snapshot whose key is "threads", whose value is a map, and which contains
     * this chat's thread name, for example "p_7_42" for ids 42 and 7. A locally known thread is
     * joined directly; otherwise it is created through the SDK and then joined. Either way, the
     * listener is removed afterwards so this runs once.
     */
    private fun processUserThreadChanged(snapshot: DataSnapshot, hasValue: Boolean) {
        Logger.d("$mTag -> processUserThreadChanged -> snapshot: $snapshot, hasValue: $hasValue")
        if (!hasValue || snapshot.key != "threads") return
        val value = snapshot.value
        if (value !is HashMap<*, *>) return
        val myId = me?.id ?: return
        if (myId <= 0 || mParticipantId <= 0) return
        val threadName = buildThreadName(myId, mParticipantId)
        if (!value.containsKey(threadName)) return
        val thread = ChatSDKUtil.findThread(
            name = threadName,
            userId1 = myId.toString(),
            userId2 = mParticipantId.toString(),
            type = ThreadType.Private
        )
        if (thread != null) {
            Logger.d("$mTag -> processUserThreadChanged -> found a thread: $thread")
            joinThread(thread)
        } else {
            Logger.d("$mTag -> processUserThreadChanged -> cannot find a thread -> create a new one")
            createThread(
                threadName, listOf(UserWrapper(mParticipantId.toString()).model), ThreadType.Private
            ) { createdThread ->
                Logger.d("$mTag -> processUserThreadChanged -> join to thread: id: ${createdThread?.id}, name: ${createdThread?.name}, entityID: ${createdThread?.entityID}")
                createdThread?.also { joinThread(createdThread) }
            }
        }
        userThreadOff(myId)
    }

    /**
     * For example, if the last message was added at 10:00, up to 25 messages before 10:30 are
     * requested. When the thread has no added date, null is passed through.
     */
    private fun loadLastMessage(thread: Thread) {
        Logger.d("$mTag -> loadLastMessage")
        var date: Date? = thread.lastMessageAddedDate
        // Load messages up to 30 minutes after the last added message
        date?.also { addedDate ->
            val calender = Calendar.getInstance()
            calender.time = addedDate
            calender.add(Calendar.MINUTE, 30)
            date = calender.time
        }
        mChatDisposable.add(
            ChatSDKUtil.loadMoreMessageBefore(
                thread = thread, date = date, count = 25
            ) { listMessage ->
                if (listMessage.isNotEmpty()) {
                    lastMessageList.postValue(formatMessage(listMessage))
                }
            }
        )
    }

    /**
     * The listener is registered under a fixed key, which removeListener uses to unregister it.
     * Only messages whose thread entityID matches are forwarded. runBlocking waits until the
     * launched coroutine has set the value on the main thread.
     */
    private fun observeMessageAdded(thread: Thread) {
        Logger.d("$mTag -> observeMessageAdded")
        MessageAddManager.getInstance()
            .addListener("MESSAGE_ADDED_PRIVATE_CHAT") { message ->
                Logger.d("$mTag -> new message added")
                val messageThread = message.thread
                if (messageThread.entityID == thread.entityID) {
                    runBlocking {
                        launch(Dispatchers.Main) {
                            messageAdded.setValue(message)
                        }
                    }
                }
            }
    }

    /**
     * The smaller id always comes first, so both users compute the same name: 42 and 7 both give
     * "p_7_42". Equal ids give "p_x_x" with the same id twice.
     */
    private fun buildThreadName(userId1: Long, userId2: Long): String {
        return if (userId1 < userId2) "p_${userId1}_${userId2}" else "p_${userId2}_${userId1}"
    }


    /**
     * Returns null and pushes nothing while no thread is joined.
     */
    private fun sendMessage(
        text: String,
        data: String?,
        messageType: MessageType,
        screen: String,
        originText: String = text
    ): Message? {
        return mThread?.let {
            sendMessage(
                thread = it,
                text = text,
                data = data,
                messageType = messageType,
                screen = screen,
                originText = originText
            )
        }
    }

    /**
     * Gift and suggestion messages need non-null data, and text messages never carry data. Any
     * other type or combination gives null, and nothing is pushed.
     */
    private fun sendMessage(
        thread: Thread,
        text: String,
        data: String?,
        messageType: MessageType,
        screen: String,
        originText: String = text
    ): Message? {
        val outMessage = if ((messageType == MessageType.GIFT || messageType == MessageType.SUGGESTION) && data != null) {
            ChatSDKUtil.createMessage(thread, text, data, messageType, originText)
        } else if (messageType == MessageType.TEXT) {
            ChatSDKUtil.createMessage(thread, text, null, messageType, originText)
        } else {
            null
        }
        if (outMessage != null) {
            sendMessage(msg = outMessage, screen = screen)
        }
        return outMessage
    }

    /**
     * The chat-sent analytics counter goes up only after a successful push. A failure is only
     * logged.
     */
    private fun sendMessage(msg: Message, screen: String) {
        mChatDisposable.add(
            MessageWrapper(msg).push()
                .subscribe({
                    Logger.d("$mTag -> pushMessage -> success")
                    UserAnalytic.increaseChatSent(screen = screen)
                }, { error ->
                    Logger.d("$mTag -> pushMessage -> fail: $error")
                })
        )
    }

    /**
     * Does nothing while no thread is joined.
     */
    fun markAllMessageIsRead() {
        mThread?.markRead()
    }

    /**
     * Finds the thread by name instead of using mThread, so it only needs both ids. A null date
     * means "now". An empty list is posted when nothing older exists, so observers can stop
     * paging. If no thread is found, nothing is posted.
     */
    fun loadMoreMessage(myId: Long, participantId: Long, loadMoreDate: Date?) {
        val threadName = buildThreadName(myId, participantId)
        val thread = ChatSDKUtil.findThread(
            name = threadName,
            userId1 = myId.toString(),
            userId2 = participantId.toString(),
            type = ThreadType.Private
        )
        if (thread != null) {
            mChatDisposable.add(
                ChatSDKUtil.loadMoreMessageBefore(
                    thread = thread,
                    date = loadMoreDate ?: Date(System.currentTimeMillis()),
                    count = 25
                ) { listMessage ->
                    if (listMessage.isNotEmpty()) {
                        loadMoreMessage.postValue(formatMessage(listMessage))
                    } else {
                        loadMoreMessage.postValue(arrayListOf())
                    }
                }
            )
        }
    }

    /**
     * Keeps the input order. Sender fields come from me or from mParticipant, depending on isMe. A
     * message is dropped when that sender id is null, for example before the participant profile
     * has loaded. Gift and suggestion messages that fail to format are dropped too, and other
     * types are skipped.
     */
    private fun formatMessage(listMessage: List<Message>): ArrayList<OnMessageModelListener<Message>> {
        val result = ArrayList<OnMessageModelListener<Message>>()
        listMessage.forEach { msg ->
            val sender = msg.sender
            val isMe = sender.isMe
            val senderId: Long?
            val senderName: String?
            val senderAvatar: String?
            val isVip: Boolean?
            if (isMe) {
                senderId = me?.id
                senderName = me?.getDisplayName()
                senderAvatar = me?.avatarUrl
                isVip = me?.isVerifiedFemale
            } else {
                senderId = mParticipant?.id
                senderName = mParticipant?.getDisplayName()
                senderAvatar = mParticipant?.avatarUrl
                isVip = mParticipant?.isVerifiedFemale
            }
            if (senderId != null) {
                when (msg.metaMessageType) {
                    MessageType.TEXT -> {
                        val model = formatTextMessage(
                            msg = msg,
                            senderIsMe = isMe,
                            senderId = senderId,
                            senderName = senderName,
                            senderAvatar = senderAvatar,
                            isFemale = isVip ?: false
                        )
                        result.add(model)
                    }

                    MessageType.GIFT -> {
                        val model = formatGiftMessage(
                            msg = msg,
                            senderIsMe = isMe,
                            senderId = senderId,
                            senderName = senderName,
                            senderAvatar = senderAvatar,
                            isFemale = isVip ?: false
                        )
                        model?.also {
                            result.add(model)
                        }
                    }

                    MessageType.SUGGESTION -> {
                        formatSuggestionMessage(
                            msg = msg,
                            senderIsMe = isMe,
                            senderId = senderId,
                            senderName = senderName,
                            senderAvatar = senderAvatar,
                            isFemale = isVip,
                        )?.also { model ->
                            result.add(model)
                        }
                    }

                    else -> {}
                }
            }
        }
        return result
    }

    /**
     * For my own messages, the "original_text" meta value is shown; for the participant's
     * messages, "text" is shown. An absent value becomes an empty string.
     */
    private fun formatTextMessage(
        msg: Message,
        senderIsMe: Boolean,
        senderId: Long,
        senderName: String?,
        senderAvatar: String?,
        isFemale: Boolean
    ): SingleMessageModel {
        val text = if (senderIsMe) {
            msg.metaValuesAsMap["original_text"]?.toString() ?: ""
        } else {
            msg.metaValuesAsMap["text"]?.toString() ?: ""
        }
        return SingleMessageModel(
            mOriginalMessage = msg,
            mSenderName = senderName ?: "",
            mSenderId = senderId,
            mSenderAvatar = senderAvatar ?: "",
            mIsFemale = isFemale,
            mMessage = text,
            mWhere = Location.PRIVATE
        )

    }

    /**
     * The payload is decoded to get the suggestion id. My own messages are matched against the
     * untranslated list and the participant's against the translated list, both filtered by the
     * verified-female flags of me and mParticipant. Null is returned when decoding fails or no
     * suggestion has that id.
     */
    private fun formatSuggestionMessage(
        msg: Message,
        senderIsMe: Boolean,
        senderId: Long,
        senderName: String?,
        senderAvatar: String?,
        isFemale: Boolean?
    ): SuggestionModel? {
        val isMeVipFemale = me?.isVerifiedFemale ?: false
        val isParticipantVipFemale = mParticipant?.isVerifiedFemale ?: false
        val msgData = ChatSDKUtil.getInternalData(msg)
        val rtcSuggestionModel = SpecialMessageModel.fromJson(
            gson, msgData, RtcSuggestionModel::class.java
        )
        val suggestionModel = rtcSuggestionModel?.data as? RtcSuggestionModel ?: return null
        suggestionModel.id.let { suggestionId ->
            val suggestion =
                if (senderIsMe) appShareData.getSuggestionList(
                    isMeVipFemale, isParticipantVipFemale
                ).find { it.id == suggestionId }
                else appShareData.getTranslatedSuggestionList(
                    isMeVipFemale, isParticipantVipFemale
                ).find { it.id == suggestionId }
            suggestion?.let {
                val cloneModel = cloneSuggestionModel(
                    it, senderId, senderName, senderAvatar, isFemale ?: false
                )
                cloneModel.setOriginalMessage(msg)
                return cloneModel
            }
        }
        return null
    }

    /**
     * Add-friend suggestions also get the coin and gem prices of addFriendInternalProduct, each 0
     * when that product is absent.
     */
    private fun cloneSuggestionModel(
        suggestionModel: SuggestionModel,
        senderId: Long,
        senderName: String?,
        senderAvatar: String?,
        isFemale: Boolean?
    ): SuggestionModel {
        if (suggestionModel.isRequestAddFriend) {
            val addFriendInternalProduct = appShareData.addFriendInternalProduct
            return suggestionModel.cloneSuggestion(
                senderId = senderId,
                senderName = senderName ?: "",
                senderAvatar = senderAvatar ?: "",
                viewerIsFemale = isFemale ?: false,
                beAFriendCoin = addFriendInternalProduct?.priceAsInt ?: 0,
                beAFriendGem = addFriendInternalProduct?.gemsValue ?: 0,
                location = Location.PRIVATE,
            )
        }
        return suggestionModel.cloneSuggestion(
            senderId = senderId,
            senderName = senderName ?: "",
            senderAvatar = senderAvatar ?: "",
            viewerIsFemale = isFemale ?: false,
            location = Location.PRIVATE
        )
    }

    /**
     * Returns null when the payload does not decode or the gift is not in the shared catalogue.
     * The sender's name always comes first in the text. For example, me sending 3 gifts gives (me,
     * participant, "3", name), while a received gift gives (participant, me, "3", name).
     */
    private fun formatGiftMessage(
        msg: Message,
        senderIsMe: Boolean,
        senderId: Long,
        senderName: String?,
        senderAvatar: String?,
        isFemale: Boolean
    ): SingleMessageModel? {
        val msgData = ChatSDKUtil.getInternalData(msg)
        val rtcGiftModel =
            SpecialMessageModel.fromJson(gson, msgData, RtcGiftModel::class.java) ?: return null
        val giftModel = rtcGiftModel.data as? RtcGiftModel ?: return null
        val chatSdkGiftModel =
            appShareData.findGift(giftModel.categoryId, giftModel.id) ?: return null
        val thumbGiftUrl = chatSdkGiftModel.giftThumbUrl
        val context = appSharedPref.context
        val message = if (senderIsMe) {
            context.getString(
                R.string.msg_send_gift,
                me?.getDisplayName() ?: "",
                getParticipant()?.getDisplayName() ?: "",
                giftModel.quantity.toString(),
                chatSdkGiftModel.name
            )
        } else {
            context.getString(
                R.string.msg_send_gift,
                getParticipant()?.getDisplayName() ?: "",
                me?.getDisplayName() ?: "",
                giftModel.quantity.toString(),
                chatSdkGiftModel.name
            )
        }
        return PrivateGiftNotificationModel(
            originalMessage = msg,
            senderName = senderName ?: "",
            senderId = senderId,
            senderAvatar = senderAvatar ?: "",
            isFemale = isFemale,
            message = message,
            where = Location.PRIVATE,
            mGiftImageUrl = thumbGiftUrl
        )
    }

    /**
     * Only "en" and "vi" are used as given; any other value, including an empty one, becomes
     * English. A configuration context is created so the string resolves in that locale without
     * changing the app's own locale.
     */
    private fun createSendGiftMessageFromParticipantLanguage(
        quantity: String,
        giftName: String
    ): String {
        val context = appSharedPref.context
        val resources = context.resources
        val config = resources.configuration
        val newConfig = Configuration(config)
        newConfig.setLocale(
            if (getParticipantDeviceLanguage() == "en" || getParticipantDeviceLanguage() == "vi") Locale(
                getParticipantDeviceLanguage()
            ) else Locale.ENGLISH
        )
        val newContext = context.createConfigurationContext(newConfig)
        val newResources = newContext.resources
        return newResources.getString(
            R.string.msg_send_gift,
            me?.getDisplayName() ?: "",
            getParticipant()?.getDisplayName() ?: "",
            quantity,
            giftName
        )
    }

    /**
     * The list is cleared first and refilled when the request answers. If neither side is verified
     * female, the male-male endpoint is used. If exactly one side is, the translated endpoint is
     * used with gender "male" when the participant is the verified one and "female" otherwise. If
     * both are, the list stays empty.
     */
    private fun getParticipantSuggestion() {
        val selfVipFemale = me?.isVerifiedFemale ?: false
        val participantVipFemale = mChatParticipant?.userModel?.isVerifiedFemale ?: false
        val gender = if (participantVipFemale) "male" else "female"
        val deviceLanguage = getParticipantDeviceLanguage().ifEmpty { "default" }
        mParticipantTranslatedSuggestion.clear()
        if (!selfVipFemale && !participantVipFemale) {
            receiveData(chatServices.getSuggestionMaleMale(deviceLanguage, "male-male"), {
                it.data.forEach { item ->
                    mParticipantTranslatedSuggestion.add(item)
                }
            })
        } else {
            if (selfVipFemale != participantVipFemale) {
                receiveData(chatServices.getTranslatedSuggestion(deviceLanguage, gender), {
                    it.data.forEach { item ->
                        mParticipantTranslatedSuggestion.add(item)
                    }
                })
            }
        }
    }

    /**
     * Uses the same listener objects and key that were registered, so exactly those registrations
     * are removed.
     */
    private fun removeListener() {
        userRef?.removeEventListener(mUserOnlineStatusListener)
        userModelRef?.removeEventListener(mUserModelMetaListener)
        MessageAddManager.getInstance().removeListener("MESSAGE_ADDED_PRIVATE_CHAT")
    }


    /**
     * Child keys of the participant's user node, read by mUserOnlineStatusListener.
     */
    companion object {
        private const val ONLINE = "online"
        private const val LAST_ONLINE = "last-online"
    }

}
