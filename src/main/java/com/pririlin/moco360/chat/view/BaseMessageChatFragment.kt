/*
 * Provides the shared chat screen for subclasses, which supply the user id, location, views, Gson
 * and a ChatSDKActions source. onViewCreated wires the suggestion strip, the input view and the
 * chat list to the ChatAdapter, and starts LiveData observers on the view's lifecycle. Incoming
 * Messages are sorted by their internal type string and passed to the abstract receive hooks. Each
 * outgoing gift, suggestion or text first makes sure a thread exists through createThread, then
 * sends on the UI thread and hands the returned Message back. isReverseChatBoxLayout decides both
 * the list direction and whether new items go to index 0 or the end.
 */
package com.pririlin.moco360.chat.view

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppTranslater
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.InAppProductBaseFragment
import com.pririlin.moco360.chat.model.ChatSDKActions
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.model.SingleMessageModel
import com.pririlin.moco360.chat.model.SpecialMessageModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import com.pririlin.moco360.main.discover.view.ChatSuggestionAdapter
import com.pririlin.moco360.main.discover.viewmodel.RtcClientViewModel
import com.pririlin.moco360.main.friend.viewmodel.PrivateChatFragmentViewModel
import com.pririlin.moco360.main.message.model.RtcSuggestionModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.main.message.view.InputMessageView
import com.pririlin.moco360.rtc.SendFrom
import sdk.chat.core.dao.Message
import java.util.Date
import java.util.Locale

abstract class BaseMessageChatFragment : InAppProductBaseFragment() {

    /**
     * Prefix for this class's debug log lines, so they can be told apart from other log output.
     */
    private val mTag = "BaseMessageChatFragment"

    protected abstract val mMyId: String
    protected abstract val mLocation: Location

    /**
     * Read by the suggestion adapter through a lambda, so it always sees the current value rather
     * than the value when the adapter was created.
     */
    protected abstract val mIsReceiverStranger: Boolean

    protected abstract val mChatSDKActions: ChatSDKActions
    protected abstract val mGson: Gson

    abstract val inputMessageView: InputMessageView?
    protected abstract val chatBoxView: RecyclerView?
    protected abstract val suggestionView: RecyclerView?

    private val mChatAdapter by lazy { ChatAdapter(arrayListOf(), mMyId, mLocation) }
    /**
     * False when suggestionView is null, as well as when the view is INVISIBLE or GONE.
     */
    protected val mIsSuggestionListShowing: Boolean get() = suggestionView?.visibility == View.VISIBLE

    /**
     * Computed once, on first read, and cached for the fragment's lifetime; missing app settings
     * count as disabled, and later settings changes are not picked up.
     */
    private val mIsTranslationEnabled by lazy {
        val appSettings = ApplicationPreferences.getAppSettings() ?: return@lazy false
        appSettings.enableTranslationServices
    }

    /**
     * Returning true reverses the chat list, and addSuggestion, addTextMessage and the load-more
     * listener all change their behaviour to match.
     */
    open fun isReverseChatBoxLayout() = false

    /**
     * originalMessage stays null for live RTC events and is set only when the model was parsed
     * from a stored Message in messageAdded.
     */
    protected abstract fun onReceiveGift(rtcGiftModel: RtcGiftModel, originalMessage: Message? = null)

    protected abstract fun onReceiveSuggestion(rtcSuggestionModel: RtcSuggestionModel, originalMessage: Message? = null)

    protected abstract fun onReceiveTextMessage(msg: Message)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers need viewLifecycleOwner, which is only available once the view exists, so this
        // runs here and not in onCreate.
        initViewModel()
        suggestionView?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val suggestionAdapter = ChatSuggestionAdapter(context, ArrayList()) { mIsReceiverStranger }
            suggestionAdapter.setSuggestionClickListener(object : ChatSuggestionAdapter.OnSuggestionClickListener {
                override fun onSuggestionClick(suggestion: SuggestionModel, position: Int) {
                    onSendSuggestionClick(suggestion, position)
                }

            })
            adapter = suggestionAdapter
            // Keep the parent from taking over the horizontal scroll of the suggestion list
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Only ACTION_DOWN asks the parent not to intercept; returning false still
                    // lets the RecyclerView handle its own scroll gestures.
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        }

        inputMessageView?.run {
            // The first lambda receives the keyboard height and the second runs when the keyboard
            // closes; both only log and forward to the open hooks.
            setKeyboardListener({
                Logger.d("$mTag -> onKeyboardOpen")
                onKeyboardOpened(it)
            }, {
                Logger.d("$mTag -> onKeyboardClosed")
                onKeyboardClosed()
            })

            onSendClick {
                onSendTextClick(it)
            }
        }

        // Taps on an item's accept-friend or send-gift controls are forwarded to the abstract
        // click hooks together with the item's adapter position.
        mChatAdapter.setOnChatAdapterListener(object : ChatAdapter.OnChatAdapterListener {
            override fun onAcceptFriend(model: OnMessageModelListener<Message>, position: Int) {
                onAcceptFriendClick(model, position)
            }

            override fun onSendGift(model: OnMessageModelListener<Message>, position: Int) {
                onSendGiftClick(model, position)
            }

        })

        chatBoxView?.run {
            val reverseLayout = isReverseChatBoxLayout()
            // With reverseLayout true, adapter position 0 is drawn at the bottom of the list.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, reverseLayout)
            adapter = mChatAdapter
            // The divider is used only as spacing: a transparent shape of small_spacing height
            // between items.
            val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
            val shapeDrawable = ShapeDrawable()
            shapeDrawable.intrinsicHeight = context.resources.getDimensionPixelSize(R.dimen.small_spacing)
            val paint = shapeDrawable.paint
            paint.color = Color.TRANSPARENT
            dividerItemDecoration.setDrawable(shapeDrawable)
            addItemDecoration(dividerItemDecoration)
            // Tapping the list area takes focus off the input view; the empty callback means
            // nothing else happens after that.
            setOnClickListener {
                inputMessageView?.unfocus {}
            }
        }
    }

    private fun initViewModel() {
        // Only gift and suggestion events are handled, with no originalMessage; any other event
        // type is ignored.
        mChatSDKActions.receiveRtcMessage.observe(viewLifecycleOwner, Observer {

            when (it) {
                is RtcGiftModel -> {
                    onReceiveGift(it)
                }

                is RtcSuggestionModel -> {
                    onReceiveSuggestion(it)
                }
            }
        })

        mChatSDKActions.messageAdded.observe(viewLifecycleOwner, Observer { msg ->
            messageAdded(msg)
        })
    }

    /**
     * Types are compared in lowercase with Locale.ENGLISH so the device locale cannot change the
     * result; for example GIFT becomes "gift". Messages of any other type are dropped, and a
     * payload that fails to parse ends the call without a callback.
     */
    protected fun messageAdded(msg: Message) {
        Logger.d("Load Chat list -> message Added")

        val internalMessageType = ChatSDKUtil.getInternalMessageType(msg)
        val giftType = MessageType.GIFT.name.toLowerCase(Locale.ENGLISH)
        if (internalMessageType == giftType) {
            val itemPayload = SpecialMessageModel.fromJson(mGson, ChatSDKUtil.getInternalData(msg), RtcGiftModel::class.java)
                ?: return

            // The cast depends on fromJson having parsed data into the class it was given.
            val model = itemPayload.data as RtcGiftModel

            onReceiveGift(model, msg)
        } else {
            val suggestionType = MessageType.SUGGESTION.name.toLowerCase(Locale.ENGLISH)
            if (internalMessageType == suggestionType) {
                val itemPayload = SpecialMessageModel.fromJson(mGson, ChatSDKUtil.getInternalData(msg), RtcSuggestionModel::class.java)
                    ?: return

                val model = itemPayload.data as RtcSuggestionModel

                onReceiveSuggestion(model, msg)
            } else {
                val textType = MessageType.TEXT.name.toLowerCase(Locale.ENGLISH)
                if (internalMessageType == textType) {
                    onReceiveTextMessage(msg)
                }
            }
        }
    }

    protected open fun onKeyboardOpened(keyboardHeight: Int) {}

    protected open fun onKeyboardClosed() {}

    protected abstract fun onAcceptFriendClick(model: OnMessageModelListener<Message>, position: Int)

    protected abstract fun onSendGiftClick(model: OnMessageModelListener<Message>, position: Int)

    protected abstract fun onSendSuggestionClick(suggestion: SuggestionModel, position: Int)

    protected abstract fun onSendTextClick(text: String)

    // region === GIFT: Send ===

    protected fun sendGift(gift: GiftModel, numberOfGift: Int, receiverId: Long, screen: String, sendFrom: SendFrom, isPurchase: Boolean, addGiftMessage: (Message) -> Unit, expectedData: Any?) {
        // When no thread has been joined, the send waits for createThread; if that yields null,
        // the gift is dropped and addGiftMessage is never called.
        if (mChatSDKActions.hasJoinedThread) {
            sendGiftInternal(gift, numberOfGift, receiverId, screen, sendFrom, isPurchase, addGiftMessage, expectedData)
        } else {
            mChatSDKActions.createThread { thread ->
                if (thread != null) {
                    sendGiftInternal(gift, numberOfGift, receiverId, screen, sendFrom, isPurchase, addGiftMessage, expectedData)
                }
            }
        }
    }

    private fun sendGiftInternal(gift: GiftModel, numberOfGift: Int, receiverId: Long, screen: String, sendFrom: SendFrom, isPurchase: Boolean, addGiftMessage: (Message) -> Unit, expectedData: Any?) {
        // Everything runs on the UI thread whether it was reached directly or through the
        // createThread callback; it does nothing if the activity is null or the fragment has no
        // context.
        activity?.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }

            // A null result from sendGift skips addGiftMessage.
            mChatSDKActions.sendGift(gift, numberOfGift, receiverId, screen, sendFrom, isPurchase, expectedData)?.run {
                addGiftMessage(this)
            }
        }
    }

    // endregion === GIFT: Send ===

    // region === SUGGESTION: Show ===

    protected fun showChatSuggestion(suggestionList: ArrayList<SuggestionModel>) {
        suggestionView?.run {
            // The update is posted to the view's queue; if the adapter is not a
            // ChatSuggestionAdapter, the data is not set but the strip is still shown.
            post {
                (adapter as? ChatSuggestionAdapter)?.setData(suggestionList)
                visibility = View.VISIBLE
            }
        }
    }

    // endregion === SUGGESTION: Show ===

    // region === SUGGESTION: Send ===

    protected fun sendSuggestion(suggestion: SuggestionModel, receiverId: Long, screen: String) {
        // Same thread-first flow as sendGift: if createThread gives back a null thread, the
        // suggestion is not sent.
        if (mChatSDKActions.hasJoinedThread) {
            sendSuggestionInternal(suggestion, receiverId, screen)
        } else {
            mChatSDKActions.createThread { thread ->
                if (thread != null) {
                    sendSuggestionInternal(suggestion, receiverId, screen)
                }
            }
        }
    }

    /**
     * Unlike the gift path, there is no context check before sending.
     */
    private fun sendSuggestionInternal(suggestion: SuggestionModel, receiverId: Long, screen: String) {
        activity?.runOnUiThread {
            val message = mChatSDKActions.sendSuggestion(suggestion, receiverId, screen)
            if (message != null) {
                // The sent Message is attached before the suggestion is added, so the list item
                // carries it.
                suggestion.setOriginalMessage(message)

                addSuggestion(suggestion)
            }
        }
    }

    /**
     * In reverse layout, position 0 is the bottom of the screen, so inserting at 0 and then
     * scrolling to 0 shows the new item; otherwise it is appended and the last position is
     * scrolled into view.
     */
    protected fun addSuggestion(suggestion: SuggestionModel) {
        if (isReverseChatBoxLayout()) {
            mChatAdapter.add(0, suggestion, true)
            showAndScrollChatBoxViewToTop()
        } else {
            mChatAdapter.add(suggestion, true)
            showAndScrollChatBoxViewToBottom()
        }
    }

    // endregion === SUGGESTION: Send ===

    // region === TEXT ===

    protected fun sendTextMessage(text: String, screen: String, addTextMessage: (Message) -> Unit) {
        if (mChatSDKActions.hasJoinedThread) {
            sendTextMessageInternal(text, screen, addTextMessage)
        } else {
            mChatSDKActions.createThread { thread ->
                if (thread != null) {
                    sendTextMessageInternal(text, screen, addTextMessage)
                }
            }
        }
    }

    private fun sendTextMessageInternal(text: String, screen: String, addTextMessage: (Message) -> Unit) {
        // Only these two view-model types send text; any other ChatSDKActions implementation does
        // nothing here.
        when (mChatSDKActions) {
            is PrivateChatFragmentViewModel -> {
                val privateChatFragmentViewModel = mChatSDKActions as PrivateChatFragmentViewModel
                val participantDeviceLanguage = privateChatFragmentViewModel.getParticipantDeviceLanguage()
                Logger.d("$mTag -> participantDeviceLanguage: $participantDeviceLanguage, isTranslationEnabled: $mIsTranslationEnabled")

                // With translation on and a known participant language, the send waits for the
                // translate callback and passes both the original and translated text; otherwise
                // only the original text is sent.
                if (mIsTranslationEnabled && participantDeviceLanguage.isNotEmpty()) {

                    // The "text" and "nmt" arguments are passed to the translator unchanged.
                    AppTranslater.getInstance().translate(text, participantDeviceLanguage, "text", "nmt") { translatedText ->
                        activity?.runOnUiThread {
                            val message = privateChatFragmentViewModel.sendText(text, screen, translatedText)
                            if (message != null) {
                                addTextMessage(message)
                            }
                        }
                    }

                } else {
                    activity?.runOnUiThread {
                        val message = privateChatFragmentViewModel.sendText(text, screen)
                        if (message != null) {
                            addTextMessage(message)
                        }
                    }
                }
            }

            is RtcClientViewModel -> {
                activity?.runOnUiThread {
                    val message = mChatSDKActions.sendText(text, screen)
                    if (message != null) {
                        addTextMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Uses the same placement and scrolling as addSuggestion.
     */
    protected fun addTextMessage(messageModel: SingleMessageModel) {

        if (isReverseChatBoxLayout()) {
            mChatAdapter.add(0, messageModel, true)
            showAndScrollChatBoxViewToTop()
        } else {
            mChatAdapter.add(messageModel, true)
            showAndScrollChatBoxViewToBottom()
        }
    }

    // endregion === TEXT ===

    protected fun loadMessage(listMessage: ArrayList<OnMessageModelListener<Message>>) {
        // Replaces the whole list, then scrolls to the last position.
        mChatAdapter.setData(listMessage, true)
        showAndScrollChatBoxViewToBottom()
    }

    /**
     * Returns quietly if the view or adapter is missing; a full rebind lets items re-read
     * mIsReceiverStranger through the adapter's lambda.
     */
    fun refreshSuggestionList() {
        val recyclerView = suggestionView ?: return
        val suggestionAdapter = recyclerView.adapter ?: return
        suggestionAdapter.notifyDataSetChanged()
    }

    private fun showAndScrollChatBoxViewToBottom() {
        chatBoxView?.run {
            // Both the visibility change and the scroll wait 500 ms, so the list stays hidden
            // until then. With 3 items the scroll goes to position 2; with 0 items lastPosition is
            // -1 and no scroll happens.
            postDelayed({
                visibility = View.VISIBLE
                val lastPosition = mChatAdapter.itemCount - 1
                if (lastPosition >= 0) {
                    scrollToPosition(lastPosition)
                }
            }, 500)
        }
    }

    private fun showAndScrollChatBoxViewToTop() {
        chatBoxView?.run {
            postDelayed({
                visibility = View.VISIBLE
                // An empty adapter only makes the list visible, without scrolling.
                if (mChatAdapter.itemCount > 0) {
                    scrollToPosition(0)
                }
            }, 500)
        }
    }

    // region === PAGING ===
    protected fun setOnLoadMoreListener(rv: androidx.recyclerview.widget.RecyclerView, onLoadMore: () -> Unit) {
        // The layout direction is passed so the adapter can tell which end of the list should
        // trigger loading more.
        mChatAdapter.setOnLoadMoreListener(rv, isReverseChatBoxLayout(), onLoadMore)
    }

    protected fun addMessageList(listMessage: ArrayList<OnMessageModelListener<Message>>) {
        // Adds to the current data, unlike setMessageList, which replaces it.
        mChatAdapter.appendData(listMessage, true)
    }

    protected fun setMessageList(listMessage: ArrayList<OnMessageModelListener<Message>>) {
        mChatAdapter.setData(listMessage, true)
    }

    /**
     * Has no storage of its own; reads and writes go straight to the adapter's flag.
     */
    protected var isLoading: Boolean
        get() = mChatAdapter.isLoading
        set(value) {
            mChatAdapter.isLoading = value
        }

    /**
     * Also stored only in the adapter, which keeps the date used by paging.
     */
    protected var loadMoreDate: Date?
        get() = mChatAdapter.loadMoreDate
        set(value) {
            mChatAdapter.loadMoreDate = value
        }

    protected fun isMessageInList(entityId: String): Boolean {
        // Linear scan of the adapter data by entityID; for example, "abc" is true once any item's
        // originalMessage has entityID "abc".
        return mChatAdapter.data.firstOrNull { it.originalMessage.entityID == entityId } != null
    }

    // endregion === PAGING ===

    fun removeAllMessage() {
        // Clears every item from the adapter; the true flag is passed through to the adapter.
        mChatAdapter.removeAll(true)
    }

    fun removeByMessageType(itemMessageType: () -> ItemMessageType, shouldRefresh: Boolean = true) {
        // The item type is given as a lambda and, along with the refresh flag, passed straight to
        // the adapter.
        mChatAdapter.removeByMessageType(itemMessageType, shouldRefresh)
    }
}
