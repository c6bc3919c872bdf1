/*
 * Wraps the Chat SDK Firebase adapter for the app. It covers token login, logout, pushing the
 * app's user profile, creating and looking up threads, building messages with app-specific meta
 * values, paging messages and syncing chat contacts with a friend list. Most calls subscribe at
 * once and return the Disposable, reporting through a callback. Callbacks for logout, updateUser
 * and updateLastOnline run on the main thread, while findUser, createThread and both paging calls
 * deliver on an io thread. Message meta keys written by createMessage are read back by
 * getInternalMessageType and getInternalData.
 */
package com.pririlin.moco360.chat.model

import android.database.SQLException
import com.pririlin.moco360.base.model.JsonUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.main.friend.model.FriendModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale
import sdk.chat.core.dao.Message
import sdk.chat.core.dao.Thread
import sdk.chat.core.dao.User
import sdk.chat.core.interfaces.ThreadType
import sdk.chat.core.session.ChatSDK
import sdk.chat.core.types.AccountDetails
import sdk.chat.core.types.ConnectionType
import sdk.chat.firebase.adapter.wrappers.ThreadWrapper
import sdk.chat.firebase.adapter.wrappers.UserWrapper

/**
 * Keeps no state of its own: every member reads the ChatSDK singletons on each call.
 */
@Suppress("UNCHECKED_CAST")
object ChatSDKUtil {

    const val MESSAGE_ADDED_PRIVATE_CHAT = "MESSAGE_ADDED_PRIVATE_CHAT"
    const val MESSAGE_ADDED_DISCOVER_CALL = "MESSAGE_ADDED_DISCOVER_CALL"
    const val NUMBER_OF_MESSAGE_LOAD = 25

    /**
     * Meta keys inside a message's meta map. The translated-text key is read here but never
     * written by this object.
     */
    private const val INTERNAL_MESSAGE_TYPE = "type"
    private const val INTERNAL_DATA = "data"
    const val INTERNAL_TRANSLATED_TEXT = "translated_text"

    val isAuthenticated: Boolean get() = ChatSDK.auth().isAuthenticated()

    /**
     * When a session already exists, success is reported at once and a background
     * re-authentication runs whose failure is only logged. Otherwise the token is used and the
     * callback gets the real result. No observeOn is applied, so callbacks run on whatever thread
     * the SDK emits on.
     */
    fun loginOrSignUp(token: String, onResult: (isSuccess: Boolean, error: Throwable?) -> Unit): Disposable {
        val authenObservable = ChatSDK.auth()
        return if (authenObservable.isAuthenticated()) {
            Logger.d("ChatSDKUtil -> loginOrSignUp -> user is authenticated")
            MessageAddManager.getInstance()
            onResult.invoke(true, null)
            authenObservable.authenticate().subscribe({}, {
                Logger.d("ChatSDKUtil -> loginOrSignUp -> re-auth -> fail: $it")
            })
        } else {
            authenObservable.authenticate(AccountDetails.token(token))
                    .subscribe({
                        Logger.d("ChatSDKUtil -> loginOrSignUp -> auth -> success")
                        MessageAddManager.getInstance()
                        onResult.invoke(true, null)
                    }, {
                        Logger.d("ChatSDKUtil -> loginOrSignUp -> auth -> fail: $it")
                        onResult.invoke(false, it)
                    })
        }
    }

    /**
     * Calls back true on completion or false on any error, on the main thread.
     */
    fun logout(onSignedOut: (isSuccess: Boolean) -> Unit) =
            ChatSDK.auth().logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onSignedOut.invoke(true) }, { onSignedOut.invoke(false) })

    /**
     * Copies display name, avatar URL and the whole UserModel as JSON (meta key "user") onto the
     * local current user and saves it. It then pushes that user remotely and reports on the main
     * thread. With no current user the local copy step is skipped but the push is still
     * subscribed.
     */
    fun updateUser(userModel: UserModel, onResult: (isSuccess: Boolean, error: Throwable?) -> Unit): Disposable{
        val user = ChatSDK.currentUser()
        if (user != null) {
            user.setName(userModel.getDisplayName())
            user.setAvatarURL(userModel.avatarUrl)
            user.setMetaValue("user", JsonUtils.toJson(userModel))
            user.update()
        }
        return UserWrapper(user).push(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("ChatSDKUtil -> updateUser -> pushUser -> success")
                    onResult(true, null)
                }, {
                    Logger.d("ChatSDKUtil -> updateUser -> pushUser -> fail: $it")
                    onResult(false, it)
                })
    }

    /**
     * A lookup error is turned into a null user, so the callback cannot tell "not found" from
     * "failed". It runs on an io thread.
     */
    fun findUser(entityId: String, onResult: (user: User?) -> Unit): Disposable {
        return ChatSDK.db().fetchEntityWithEntityIDAsync(entityId, User::class.java).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    Logger.d("ChatSDKUtil -> findUser -> user: $it")
                    onResult(it)
                }, {
                    Logger.d("ChatSDKUtil -> findUser -> throwable: $it")
                    onResult(null)
                })
    }

    /**
     * The thread is created with meta "mute" set to an empty string and no image. The name is
     * passed again as the fourth argument.
     */
    fun createThread(name: String, userList: List<User>, type: Int, onResult: (thread: Thread?, error: Throwable?) -> Unit): Disposable {
        val metaInfo = HashMap<String, Any>().apply {
            put("mute", "")
        }
        return ChatSDK.a().thread.createThread(name, userList, type, name, null, metaInfo)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    Logger.d("ChatSDKUtil -> createThread -> thread: $it")
                    onResult.invoke(it, null)
                }, {
                    // Creation failed: fall back to an existing thread with the same name
                    Logger.d("ChatSDKUtil -> createThread -> throwable: $it")
                    val thread = findThread(name, type)
                    if (thread != null) {
                        Logger.d("ChatSDKUtil -> createThread -> thread: $thread")
                        onResult(thread, null)
                    } else {
                        Logger.d("ChatSDKUtil -> createThread -> cannot find existing thread")
                        onResult(null, it)
                    }
                })
    }

    /**
     * Returns the first thread of the type whose entityID equals name and whose deleted flag is
     * exactly false (a null flag also excludes it). first throws NoSuchElementException when
     * nothing matches, which becomes null. The two user IDs take no part in the match.
     */
    fun findThread(name: String, userId1: String, userId2: String, type: Int): Thread? {
        return try {
            val threads = ChatSDK.thread().getThreads(type)
            threads.first { it.entityID == name && it.deleted == false }
        } catch (e: kotlin.NoSuchElementException) {
            null
        }
    }

    /**
     * Same matching as the four-argument findThread: entityID equality, non-deleted only, null
     * when none.
     */
    fun findThreadByName(name: String, type: Int): Thread? {
        return try {
            val threads = ChatSDK.thread().getThreads(type)
            threads.first { it.entityID == name && it.deleted == false }
        } catch (e: kotlin.NoSuchElementException) {
            null
        }
    }

    /**
     * Unlike findThreadByName, this matches the display name and does not skip deleted threads.
     */
    fun findThread(name: String, type: Int): Thread? {
        ChatSDK.a()
        return ChatSDK.thread().getThreads(type).firstOrNull { it.name == name }
    }

    /**
     * Note the swapped argument order of setValueForKey (value first, then key).
     */
    fun Message.addMetaValue(key: String, value: Any) {
        setValueForKey(value, key)
    }

    /**
     * Returns "" when the type key is absent or its value is not a String.
     */
    @Suppress("NAME_SHADOWING")
    fun getInternalMessageType(msg: Message): String = msg.run {
        var type = ""
        if (metaValuesAsMap.containsKey(INTERNAL_MESSAGE_TYPE)) {
            val typeObj = metaValuesAsMap[INTERNAL_MESSAGE_TYPE]
            if (typeObj is String) {
                type = typeObj
            }
        }
        return type
    }

    /**
     * Same rules as getInternalMessageType: "" on a missing key or a non-String value.
     */
    @Suppress("NAME_SHADOWING")
    fun getInternalData(msg: Message): String = msg.run {
        var data = ""
        if (metaValuesAsMap.containsKey(INTERNAL_DATA)) {
            val dataObj = metaValuesAsMap[INTERNAL_DATA]
            if (dataObj is String) {
                data = dataObj
            }
        }
        return data
    }

    /**
     * Prefers a non-empty String under the translated-text key and otherwise falls back to the
     * message's own text. A stored value of "" or a number therefore yields text.
     */
    fun getTranslatedText(msg: Message): String = msg.run {
        var text = ""
        if (metaValuesAsMap.containsKey(INTERNAL_TRANSLATED_TEXT)) {
            val translatedObj = metaValuesAsMap[INTERNAL_TRANSLATED_TEXT]
            if (translatedObj is String && translatedObj.isNotEmpty()) {
                text = translatedObj
            }
        }
        if (text.isEmpty()) text = this.text
        return text
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the stored type independent of the device locale, so a
     * constant FOO_BAR is always stored as "foo_bar". A null data is stored as "". The message is
     * saved locally via update(). An SQLException yields null.
     */
    fun createMessage(thread: Thread, text: String, data: String?, messageType: MessageType, originalText: String = ""): Message? {
        return try {
            ChatSDK.thread().newMessage(0, thread).apply {
                this.text = text
                addMetaValue(INTERNAL_MESSAGE_TYPE, messageType.name.lowercase(Locale.ENGLISH))
                addMetaValue(INTERNAL_DATA, data ?: "")
                addMetaValue("original_text", originalText)
                update()
            }
        } catch (e: SQLException) {
            null
        }
    }

    /**
     * Keeps only private threads that have a last-message date and at least one loaded message, so
     * empty conversations are dropped.
     */
    fun getAllPrivateThreadForCurrentUser(): List<Thread> {
        val threads = ChatSDK.thread().getThreads(ThreadType.Private)
        return threads.filter { it.lastMessageAddedDate != null && it.messages.size > 0 }
    }

    /**
     * Pushes the current user again; the result is only logged, and nothing is reported to the
     * caller.
     */
    fun updateLastOnline(): Disposable =
            UserWrapper(ChatSDK.currentUser()).push(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ Logger.d("ChatSDKUtil -> updateLastOnline -> pushUser -> success") }, { Logger.d("ChatSDKUtil -> updateLastOnline -> pushUser -> fail: $it") })


    /**
     * Defaults page from no date with 50 messages. Errors are turned into an empty list,
     * indistinguishable from "no more messages", and the callback runs on an io thread.
     */
    fun loadMoreMessagesAfter(
            thread: Thread,
            date: Date? = null,
            count: Int = 50,
            onResult: (messages: List<Message>) -> Unit
    ): Disposable {
        return ThreadWrapper(thread).loadMoreMessagesAfter(date, count)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ messageList ->
                    Logger.d("ChatSDKUtil -> loadMoreMessagesAfter -> messageListSize: ${messageList.size}")
                    onResult.invoke(messageList)
                }, { throwable ->
                    Logger.d("ChatSDKUtil -> loadMoreMessagesAfter -> throwable: $throwable")
                    onResult.invoke(emptyList())
                })
    }

    /**
     * Mirror of loadMoreMessagesAfter for older messages, with the same defaults,
     * empty-list-on-error rule and io-thread callback.
     */
    fun loadMoreMessageBefore(thread: Thread,date: Date? = null,
                        count: Int = 50,
                        onResult: (messages: List<Message>) -> Unit
    ): Disposable {
        return ThreadWrapper(thread).loadMoreMessagesBefore(date, count)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ messageList ->
                    Logger.d("ChatSDKUtil -> loadMoreMessagesBefore -> messageListSize: ${messageList.size}")
                    onResult.invoke(messageList)
                }, { throwable ->
                    Logger.d("ChatSDKUtil -> loadMoreMessagesBefore -> throwable: $throwable")
                    onResult.invoke(emptyList())
                })
    }

    /**
     * Both contact calls use the Friend connection type and return a cold Completable; nothing
     * happens until the caller subscribes.
     */
    fun addContacts(user: ArrayList<User>): Completable = ChatSDK.contact().addContacts(user, ConnectionType.Friend)
    fun removeContacts(user: ArrayList<User>): Completable = ChatSDK.contact().deleteContacts(user, ConnectionType.Friend)

    // Syncs the chat contacts with the given friend list: adds missing friends, removes contacts no longer in it
    fun addOrRemoveContacts(friendList: ArrayList<FriendModel>): Completable {
        // Friend IDs are compared as strings against contact entityIDs, so the friend's id is
        // formatted with a string template.
        val contacts = ChatSDK.contact().contacts()
        val mListAddFriend = arrayListOf<User>()
        val mListRemoveFriend = arrayListOf<User>()
        var id = ""
        // Each friend with no matching contact gets a user model built from its ID and queued for
        // adding.
        friendList.forEach {
            id = "${it.friend.id}"
            val userContact = contacts.firstOrNull { user -> user.entityID == id }
            if (userContact == null) {
                mListAddFriend.add(UserWrapper(id).getModel())
            }
        }
        // A contact is queued for removal only if it is neither queued for adding nor present in
        // the friend list. Example: friends {1,2} and contacts {2,3} add 1 and remove 3.
        contacts.forEach { it ->
            id = it.entityID
            val userContact = mListAddFriend.firstOrNull { user -> user.entityID == id }
            if (userContact == null) {
                val friendContact = friendList.firstOrNull { friend -> "${friend.friend.id}" == id }
                if (friendContact == null) {
                    mListRemoveFriend.add(UserWrapper(id).getModel())
                }
            }
        }
        // mergeArray subscribes to both at once and completes when both do, or fails on the first
        // error. Empty lists are still passed when nothing changes.
        return Completable.mergeArray(addContacts(mListAddFriend), removeContacts(mListRemoveFriend))
    }
}
