/*
 * Builds the current user's list of private chats on a background coroutine scope and publishes it
 * through LiveData, then fetches each listed participant's last-online status one at a time.
 * getListChat fills a queue of participants (mParticipantList) and a cache of User objects
 * (mCachedParticipantList); changes to both lists go under mLock. getLastOnlineFromFirebase drains
 * that queue, and each callback starts the next fetch. Whole lists go out on getListChatObserver,
 * and single status updates go out on getLastOnlineCompleteObserver. onCleared cancels the scope,
 * which also ends the status chain at its next step.
 */
package com.pririlin.moco360.main.friend.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.TranslationUtils
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.chat.extention.getLastOnlineFromFirebase
import com.pririlin.moco360.chat.extention.getMetaMessageType
import com.pririlin.moco360.chat.extention.getRtcGiftModel
import com.pririlin.moco360.chat.extention.getUserModel
import com.pririlin.moco360.chat.extention.lastOnlineToPair
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.main.friend.model.ChatListItemModel
import com.pririlin.moco360.main.friend.model.OnChatItemListModelListener
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sdk.chat.core.dao.User
import sdk.chat.firebase.adapter.wrappers.UserWrapper

class ChatListViewModel : InAppProductViewModel() {
    /**
     * Carries the chat items sorted newest first, wrapped in UIData with a null second argument;
     * it carries an empty list when the user has no private threads.
     */
    val getListChatObserver : MutableLiveData<UIData<ArrayList<OnChatItemListModelListener>>> by lazy {
        MutableLiveData<UIData<ArrayList<OnChatItemListModelListener>>>()
    }
    /**
     * Carries one pair per fetched status: the participant's user model id, or 0 when there is no
     * model, and the formatted last-online text.
     */
    val getLastOnlineCompleteObserver : MutableLiveData<Pair<Long, String>> by lazy {
        MutableLiveData<Pair<Long, String>>()
    }
    /**
     * Set before the launch and reset only after a result is published, so calls made in between
     * return at once.
     */
    private var isLoadingChatList = false
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    private val chatListScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    override fun onCleared() {
        // Cancelling drops pending launches and makes getLastOnlineFromFirebase return at its
        // isActive check.
        chatListScope.cancel()
        super.onCleared()
    }

    fun getListChat() {
        if (isLoadingChatList) {
            return
        }
        isLoadingChatList = true
        chatListScope.launch {
            val threads = ChatSDKUtil.getAllPrivateThreadForCurrentUser()
            // With no threads, an empty list is posted from the background thread, and no status
            // fetch is started.
            if (threads.isEmpty()) {
                val listItem = ArrayList<OnChatItemListModelListener>()
                getListChatObserver.postValue(UIData(listItem, null))
                isLoadingChatList = false
                return@launch
            }

            // Only this load's participants get queued for status fetches; the cache of User
            // objects is kept across loads.
            clearParticipantList()

            val listItem = ArrayList<OnChatItemListModelListener>()
            val context = Moco360Application.app

            for (index in 0 until threads.size) {
                val thread = threads[index]
                val users = thread.users

                // The first user who isn't me; a thread without such a user adds no item to the
                // list.
                var participant = users.firstOrNull { it.isMe.not() }
                if (participant != null) {
                    // Reusing the cached User keeps one object per entityID across loads.
                    val cachedParticipant = findParticipant(participant)
                    if (cachedParticipant == null) {
                        addParticipantToCachedList(participant)
                    } else {
                        participant = cachedParticipant
                    }

                    // toLong throws on a non-numeric entityID, which ends this launch.
                    val participantId = participant.entityID.toLong()
                    val isFriend = appShareData.friendIdList.contains(participantId)
                    val participantDisplayName = StringUtils.formatDisplayName(isFriend, participant.name ?: "")

                    // Only positive ids are queued for a status fetch; an id of 0 still gets a
                    // list item.
                    if (participantId > 0) {
                        addParticipantList(participant)
                    }
                    // first, temporarily set lastOnline and participant avatarUrl from user
                    val participantAvtUrl = participant.metaStringForKey("pictureURL") ?: ""
                    val isOnline = participant.isOnline ?: false
                    val lastOnlinePair = participant.lastOnlineToPair(StringUtils.TimeFormat.CHAT_LIST_LAST_ONLINE)
                    val lastOnline = TranslationUtils.formatChatLastOnlineForList(context, lastOnlinePair)

                    val lastMessage = thread.lastMessage()
                    // A thread with no last message gets empty text and date, counts as unread
                    // with no gift, and has time 0, so it sorts to the end.
                    if (lastMessage == null) {
                        val dataModel = ChatListItemModel(participantAvtUrl, isOnline, lastOnline, participantDisplayName, participantId, "",
                            "", false, false, "", 0)
                        listItem.add(dataModel)
                        continue
                    }

                    val metaMessageType = lastMessage.getMetaMessageType()
                    val rtcGiftModel = lastMessage.getRtcGiftModel()
                    // A gift is looked up only when the message carries an RTC gift model;
                    // otherwise giftUrl stays empty.
                    val giftModel = rtcGiftModel?.run {
                        appShareData.findGift(categoryId, id)
                    }

                    val giftUrl = giftModel?.giftThumbUrl ?: ""

                    val lastMessageText = StringUtils.formatLastMessageText(context, lastMessage, rtcGiftModel, giftModel)
                    val lastMessageDate = StringUtils.formatMessageReceivedTime(context, lastMessage)
                    val isRead = lastMessage.isRead
                    val isSendGift = (metaMessageType == MessageType.GIFT)
                    // Epoch milliseconds, used as the sort key.
                    val messageTimeUnix = lastMessage.date.time

                    // setup data
                    val dataModel = ChatListItemModel(participantAvtUrl, isOnline, lastOnline, participantDisplayName,
                        participantId, lastMessageText, lastMessageDate, isRead, isSendGift, giftUrl, messageTimeUnix)

                    listItem.add(dataModel)
                }
            }

            // Newest first: times 300, 100, 200 become 300, 200, 100.
            if (listItem.size > 1) {
                listItem.sortByDescending { model->
                    model.lastMessageTimeUnix
                }
            }

            // setValue runs on Main, and the loading flag clears only after the list is published.
            chatListScope.launch(Dispatchers.Main) {
                getListChatObserver.value = UIData(listItem, null)
                isLoadingChatList = false
            }

            // Starts the status chain at once on the background thread, while the list may not yet
            // be published.
            getLastOnlineFromFirebase()
        }
    }


    fun getSuggestionList() {
        getSuggestion()
    }

    private val mLock = Object()
    private val mParticipantList = ArrayList<User>()
    private val mCachedParticipantList = ArrayList<User>()

    /**
     * adds a participant to cache
     */
    private fun addParticipantToCachedList(user: User) {
        synchronized(mLock) {
            if (findParticipant(user) == null) {
                mCachedParticipantList.add(user)
                UserWrapper(user).on()
            }
        }
    }

    /**
     * Linear search by entityID.
     */
    private fun findParticipant(user: User): User? {
        return mCachedParticipantList.firstOrNull { it.entityID == user.entityID }
    }

    /**
     * Takes the next queued participant and requests its last-online value; the callback recurses
     * whether or not a pair came back. A queue of three users therefore gives three requests in
     * sequence, ending when the queue is empty or the scope is cancelled.
     */
    private fun getLastOnlineFromFirebase() {
        if (!chatListScope.isActive) return
        val participant = getFirstParticipant() ?: return

        val userModel = participant.getUserModel()
        val userId = userModel?.id ?: 0L

        participant.getLastOnlineFromFirebase { pair ->
            pair?.run {
                val lastOnline = TranslationUtils.formatChatLastOnlineForList(Moco360Application.app, pair)
                // Switching to Main lets the LiveData take setValue on the main thread.
                chatListScope.launch {

                    withContext(Dispatchers.Main) {
                        getLastOnlineCompleteObserver.value = Pair(userId, lastOnline)
                    }
                }
            }
            
            // call this function recursively to update all participant last online status
            getLastOnlineFromFirebase()
        }
    }

    /**
     * Removes from the front, so statuses come in the order the list was built, before sorting.
     */
    private fun getFirstParticipant() : User? {
        synchronized(mLock) {
            if (mParticipantList.isEmpty().not()) {
                return mParticipantList.removeAt(0)
            }
        }
        return null
    }

    private fun clearParticipantList() {
        synchronized(mLock) {
            mParticipantList.clear()
        }
    }

    private fun addParticipantList(user: User) {
        synchronized(mLock) {
            mParticipantList.add(user)
        }
    }
}
