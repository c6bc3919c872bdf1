/*
 * Holds a suggestion that Gson fills from JSON through the SerializedName keys, and exposes it to
 * chat views through OnMessageModelListener. A parsed suggestion acts as a template:
 * cloneSuggestion copies its type, title, gift data and candidate messages, then sets the
 * per-sender fields (sender, viewer gender, friend prices, location). itemMessageType chooses the
 * view from location and type. getMessage shows the sender the title and shows others one random
 * candidate, which stays fixed after the first pick. createReceivingGiftNotification builds gift
 * notices in code instead of parsing them.
 */
package com.pririlin.moco360.main.message.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.view.ItemMessageType
import sdk.chat.core.dao.Message

open class SuggestionModel : BaseModel(), OnMessageModelListener<Message> {
    /**
     * Gson maps the numeric strings in the JSON "type" field to these constants, so "100" becomes
     * GIFT_NOTIFICATION.
     */
    enum class Type{
        @SerializedName(value = "0")
        TEXT,
        @SerializedName(value = "1")
        REQUEST_ADD_FRIEND,
        @SerializedName(value = "2")
        REQUEST_GIFT,
        @SerializedName(value = "100")
        GIFT_NOTIFICATION
    }

    class Data {
        @SerializedName("extension")
        var extension: Extension? = null

        @SerializedName("gems_value")
        var gemsValue: Int = 0

        @SerializedName("id")
        var id: Long = 0

        @SerializedName("price_in_coin")
        var priceInCoin: Int = 0

        @SerializedName("quantity")
        var quantity: Int = 0

        @SerializedName("category_id")
        var categoryId: Long = 0

        @SerializedName("name")
        var name: String = ""

        class Extension {
            @SerializedName("image_url")
            var imageUrl: String = ""

            @SerializedName("thumb_url")
            var thumbUrl: String = ""
        }
    }

    @SerializedName("type")
    lateinit var type: Type

    @SerializedName("localized_title")
    lateinit var localizedTitle: String

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("messages")
    private val messages: ArrayList<String> = ArrayList()
    /**
     * Stays an empty Message until setOriginalMessage is called, and copy does not carry it over,
     * so each clone starts with a fresh empty Message.
     */
    private var originalMsg = Message()

    // Picked once at random from messages and reused afterwards
    private lateinit var mDisplayMessage: String
    private var senderId: Long = 0
    private var senderName: String = ""
    private var senderAvatar: String = ""
    /**
     * These defaults apply only to instances that are not made by cloneSuggestion, because that
     * method's own parameters default to 0.
     */
    private var beAFriendCoin: Int = 80
    private var beAFriendGem: Int = 32
    private var location = Location.DISCOVER
    private var viewerIsFemale: Boolean = false

    fun getMessages() = messages

    val isRequestAddFriend: Boolean get() {
        // When the JSON has no type, this returns false instead of throwing on the lateinit.
        if (!::type.isInitialized) return false
        return type == Type.REQUEST_ADD_FRIEND
    }

    val suggestionText: String get() {
        return if (::localizedTitle.isInitialized) localizedTitle else ""
    }

    /**
     * REQUEST_ADD_FRIEND has its own view only outside PRIVATE, for example DISCOVER gives
     * SUGGESTION_ACCEPT_FRIEND. In PRIVATE it falls through to PRIVATE_SUGGESTION_TEXT. A missing
     * type gives the plain text view for either location.
     */
    override val itemMessageType: ItemMessageType get() {
        return if (location == Location.PRIVATE) {
            if (!::type.isInitialized) return ItemMessageType.PRIVATE_SUGGESTION_TEXT
            when (type) {
                Type.REQUEST_GIFT -> ItemMessageType.PRIVATE_SUGGESTION_REQUEST_GIFT
                Type.GIFT_NOTIFICATION -> ItemMessageType.PRIVATE_GIFT_NOTIFICATION
                else -> ItemMessageType.PRIVATE_SUGGESTION_TEXT
            }
        } else {
            if (!::type.isInitialized) return ItemMessageType.SUGGESTION_TEXT
            when (type) {
                Type.REQUEST_GIFT -> ItemMessageType.SUGGESTION_REQUEST_GIFT
                Type.REQUEST_ADD_FRIEND -> ItemMessageType.SUGGESTION_ACCEPT_FRIEND
                Type.GIFT_NOTIFICATION -> ItemMessageType.GIFT_NOTIFICATION
                else -> ItemMessageType.SUGGESTION_TEXT
            }
        }
    }

    override val originalMessage: Message get() = originalMsg

    override val userId: String get() {
        return senderId.toString()
    }

    override val userName: String get() {
        return senderName
    }

    override val userAvatar: String get() {
        return senderAvatar
    }

    override val isFemale: Boolean get() {
        return viewerIsFemale
    }

    override val where: Location get() {
        return location
    }

    override val giftId: Long get() {
        return data?.id ?: 0L
    }

    override val giftCategoryId: Long get() {
        return data?.categoryId ?: 0L
    }

    override val giftImage: String? get() {
        return data?.extension?.thumbUrl
    }

    /**
     * Unlike suggestionText, this reads localizedTitle with no check, so it throws
     * UninitializedPropertyAccessException when the title was never set.
     */
    override val giftMessage: String get() {
        return localizedTitle
    }

    override val giftQuantity: Int get() {
        // Missing data, or a quantity of zero or less, is reported as 1. For example, quantity -3
        // gives 1 and quantity 5 gives 5.
        return (data?.quantity ?: 0).let { if (it <= 0) 1 else it }
    }

    override val addFriendCoin: Int get() {
        return beAFriendCoin
    }

    override val addFriendGem: Int get() {
        return beAFriendGem
    }

    /**
     * The sender, and anyone viewing a suggestion that has no candidates, gets localizedTitle.
     * Otherwise the first call picks a random index, for example 0..2 when there are three
     * messages, and every later call returns that same text.
     */
    override fun getMessage(myId: String): String {
        if (isMyMessage(myId) || messages.isEmpty()) {
            return localizedTitle
        }
        if (!::mDisplayMessage.isInitialized) {
            val randomIndex = messages.indices.random()
            mDisplayMessage = messages[randomIndex]
        }
        return mDisplayMessage
    }

    override fun isMyMessage(myId: String): Boolean {
        return myId == senderId.toString()
    }

    /**
     * The messages list is copied into a new list, but data is shared by reference, so changing
     * the clone's Data also changes the template's. senderAvatar, originalMsg and mDisplayMessage
     * are not copied, so each clone makes its own random pick.
     */
    private fun copy(): SuggestionModel {
        val s = SuggestionModel()
        s.setModelId(id)
        s.createdAt = createdAt
        s.updatedAt = updatedAt
        if (::localizedTitle.isInitialized) s.localizedTitle = localizedTitle
        if (::type.isInitialized) s.type = type
        s.data = data
        s.messages.addAll(messages)
        s.beAFriendCoin = beAFriendCoin
        s.beAFriendGem = beAFriendGem
        s.senderId = senderId
        s.senderName = senderName
        s.viewerIsFemale = viewerIsFemale
        s.location = location
        return s
    }

    /**
     * Sets each per-sender field again after copy, so nothing sender-specific leaks from the
     * template. Coin and gem default to 0 here, not to 80 and 32.
     */
    fun cloneSuggestion(
        senderId: Long,
        senderName: String,
        senderAvatar: String,
        viewerIsFemale: Boolean,
        beAFriendCoin: Int = 0,
        beAFriendGem: Int = 0,
        location: Location = Location.DISCOVER
    ): SuggestionModel {
        val s = copy()
        s.senderId = senderId
        s.senderName = senderName
        s.senderAvatar = senderAvatar
        s.viewerIsFemale = viewerIsFemale
        s.beAFriendCoin = beAFriendCoin
        s.beAFriendGem = beAFriendGem
        s.location = location
        return s
    }

    fun setOriginalMessage(msg: Message) {
        originalMsg = msg
    }

    companion object {
        /**
         * The gift image goes to thumbUrl, which giftImage reads.
         */
        fun createReceivingGiftNotification(
            message: String,
            giftImage: String,
            location: Location = Location.DISCOVER,
            senderId: Long = 0L,
            senderAvatar: String = ""
        ): SuggestionModel {
            // The result has id 0 and no candidate messages, so getMessage returns the passed
            // message text to every viewer.
            return SuggestionModel().apply {
                setModelId(0L)
                type = Type.GIFT_NOTIFICATION
                localizedTitle = message
                data = Data().apply {
                    extension = Data.Extension().apply {
                        thumbUrl = giftImage
                    }
                }
                this.location = location
                this.senderId = senderId
                this.senderAvatar = senderAvatar
            }
        }
    }
}
