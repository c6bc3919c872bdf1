/*
 * Runs a video call through the Twilio Video SDK alongside a chat thread, and reports every result
 * to the UI through LiveData. The expected order is createEngine, then setupLocalVideo, then
 * connectChannel. Room events then arrive through mRoomListener, which attaches
 * mRemoteParticipantListener to the remote side; that listener's video subscription posts
 * remoteConnected, after which setupRemoteVideo can attach the remote view. Gifts and suggestions
 * go out as a JSON string on the local data track and as a chat message in the joined thread, and
 * gifts also make a server request; incoming data-track strings are parsed by
 * mRemoteDataTrackListener. The chat side either joins a newly created thread or polls for one in
 * a coroutine, and leaveThread and stopFindThreadJob share mFindThreadLock so that a late join
 * cannot follow a leave.
 */
package com.pririlin.moco360.main.discover.viewmodel

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData

import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.AppTranslater
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.chat.model.MessageAddManager
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.chat.model.SpecialMessageModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.message.model.RtcSuggestionModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.RtcChannelInfo
import com.pririlin.moco360.rtc.RtcError
import com.pririlin.moco360.rtc.SendFrom
import com.pririlin.moco360.rtc.twilio.TwilioClient
import com.twilio.video.ConnectOptions
import com.twilio.video.Room
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoRenderer
import com.twilio.video.VideoView

import io.reactivex.functions.Consumer

import java.nio.ByteBuffer
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

import sdk.chat.core.dao.Message
import sdk.chat.core.dao.User
import sdk.chat.core.interfaces.ThreadType
import sdk.chat.firebase.adapter.wrappers.MessageWrapper
import sdk.chat.firebase.adapter.wrappers.ThreadWrapper
import sdk.guru.common.DisposableMap

class TwilioViewModel : RtcClientViewModel() {
    /**
     * Casts the inherited rtcClient on every access, so this view model only works when that
     * client is a TwilioClient; any other type throws ClassCastException here.
     */
    private val mTwilioClient: TwilioClient
        get() = rtcClient as TwilioClient

    /**
     * Every LiveData below is written with postValue from SDK, network or coroutine callbacks, so
     * observers receive values on the main thread, and several posts made before the main thread
     * runs may deliver only the last value.
     */
    override val createEngineResult: MutableLiveData<Boolean> = MutableLiveData()
    override val setupLocalVideoResult: MutableLiveData<Boolean> = MutableLiveData()
    override val connectChannelResult: MutableLiveData<Boolean> = MutableLiveData()
    override val localConnected: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Receives both the SDK's connect failure and the case where onConnected finds no local
     * participant.
     */
    override val localConnectFailure: MutableLiveData<RtcError> = MutableLiveData()
    override val localDisconnected: MutableLiveData<RtcError> = MutableLiveData()
    override val localReconnected: MutableLiveData<Boolean> = MutableLiveData()
    override val localReconnecting: MutableLiveData<RtcError> = MutableLiveData()
    override val remoteConnected: MutableLiveData<String> = MutableLiveData()
    override val setupRemoteVideoResult: MutableLiveData<Boolean> = MutableLiveData()
    override val remoteDisconnected: MutableLiveData<Boolean> = MutableLiveData()
    override val remoteVideoFramePublish: MutableLiveData<String> = MutableLiveData()
    override val receiveRtcMessage: MutableLiveData<Any> = MutableLiveData()

    /**
     * True from the moment joinThread stores a thread until leaveThread clears it.
     */
    override val hasJoinedThread: Boolean
        get() = mThread != null

    /**
     * Builds channel info from the room cached by connectChannel; returns null before connecting
     * and after disconnectChannel clears the cache.
     */
    override fun getChannel(): RtcChannelInfo? {
            return mTwilioClient.cacheChannel?.let { RtcChannelInfo.from(it) }
        }

    private val mTag: String = "TwilioViewModel"
    /**
     * Set only by the success callback of createEngine; the call methods below skip their work, or
     * report false, while it is null.
     */
    var mTwilioEngine: TwilioClient.TwilioEngine? = null

    /**
     * Initializes the client with the front camera. The success callback still posts false when
     * the client exposes no engine, and an engine it does expose is kept in mTwilioEngine for all
     * later steps. The Thread returned is whatever initialize returns.
     */
    override fun createEngine(): Thread = mTwilioClient.let { twilioClient ->
        twilioClient.initialize(Facing.FRONT, {
            twilioClient.twilioEngine.let { engine ->
                engine?.let {
                    mTwilioEngine = engine
                    createEngineResult.postValue(true)
                } ?: createEngineResult.postValue(false)
            }
        }, { error ->
            Logger.e("$mTag -> onCreateEngine -> error: ${error.ex}")
            createEngineResult.postValue(false)
        })
    }
    override fun setupLocalVideo(container: ViewGroup) {
        // Needs a successful createEngine; without an engine only false is posted and the
        // container is left untouched.
        mTwilioEngine?.let { engine ->
            container.removeAllViews()

            // The container is cleared first so repeated calls don't stack views. The local
            // preview is drawn on top as a media overlay and mirrored, unless effects are enabled
            // (see createVideoView).
            val videoView = createVideoView(container.context, true, true, true)
            engine.localVideoTrack.addRenderer(videoView)
            container.addView(videoView)

            // A 1 dp inset on every side, converted to whole pixels for this screen's density.
            val margin = DeviceUtils.dpToPxInt(container.context, 1f)
            // The margin is applied only when the container produced FrameLayout params; with any
            // other layout it is skipped.
            videoView.layoutParams?.let { params ->
                if (params is FrameLayout.LayoutParams) {
                    params.setMargins(margin, margin, margin, margin)
                }
            }
            setupLocalVideoResult.postValue(true)
        } ?: setupLocalVideoResult.postValue(false)
    }
    override fun connectChannel(model: SearchFriendModel) {
        // Video.connect returns the Room at once, and the real outcome arrives later through
        // mRoomListener, so connectChannelResult being true only means that the attempt started.
        mTwilioEngine?.let { engine ->
            Logger.d("$mTag -> onConnectChannel")
            // The access token and room name come from the model; the local video, audio and data
            // tracks are placed in the connect options so that they are published as part of
            // joining.
            val connectOptions = ConnectOptions.Builder(model.accessToken)
                .roomName(model.uniqueName)
                .videoTracks(arrayListOf(engine.localVideoTrack))
                .audioTracks(arrayListOf(engine.localAudioTrack))
                .dataTracks(arrayListOf(engine.localDataTrack))
                .build()
            val room = Video.connect(Moco360Application.app, connectOptions, mRoomListener)
            // Cached so that publishLocalStream, sendGift, getChannel and disconnectChannel can
            // reach this room.
            mTwilioClient.cacheChannel = room
            mTwilioClient.enableCaptureFrame()
            connectChannelResult.postValue(true)
        } ?: connectChannelResult.postValue(false)
    }
    override fun disconnectChannel() {
        Logger.d("$mTag -> onDisconnectChannel")
        // Without an engine, only frame capture is disabled and the cache and uids are cleared;
        // the room itself is not disconnected in that case.
        mTwilioClient.disableCaptureFrame()
        mTwilioEngine?.let { engine ->
            mTwilioClient.cacheChannel?.let { room ->
                room.localParticipant?.unpublishTrack(engine.localVideoTrack)
            }
            mTwilioClient.cacheChannel?.let { room ->
                room.localParticipant?.unpublishTrack(engine.localAudioTrack)
            }
            mTwilioClient.cacheChannel?.let { room ->
                room.localParticipant?.unpublishTrack(engine.localDataTrack)
            }
            mTwilioClient.cacheChannel?.let { room ->
                room.disconnect()
            }
            // Walks from the last index down, so that whether the renderers list is live or a
            // snapshot, every index still visited stays valid after a removal.
            for (i in engine.localVideoTrack.renderers.size - 1 downTo 0) {
                val renderer = engine.localVideoTrack.renderers[i] as VideoRenderer
                engine.localVideoTrack.removeRenderer(renderer)
            }
            // Dropping the participant makes setupRemoteVideo post false until
            // setupRemoteParticipant runs again.
            engine.remoteParticipant = null
        }
        // Cleared even without an engine, so getChannel returns null and publishLocalStream
        // returns false afterwards.
        mTwilioClient.cacheChannel = null
        mLocalUserUid = null
        mRemoteParticipantUid = null
    }
    override fun setupRemoteVideo(container: ViewGroup) {
        // The container is emptied before any check, so every branch that posts false also leaves
        // no remote view.
        container.removeAllViews()
        mTwilioEngine?.let { engine ->
            engine.remoteParticipant?.let { remoteParticipant ->
                if (mRemoteParticipantUid != null) {
                    if (!remoteParticipant.remoteVideoTracks.isNullOrEmpty()) {
                        // Only the first remote video publication is used, and only when it is
                        // subscribed and its track object exists.
                        val videoTrackPublication = remoteParticipant.remoteVideoTracks[0]
                        val remoteVideoTrack = videoTrackPublication.remoteVideoTrack
                        if (videoTrackPublication.isTrackSubscribed && remoteVideoTrack != null) {
                            // The remote view is neither on top nor a media overlay, so the local
                            // preview can sit above it, and it is not mirrored.
                            val videoView = createVideoView(container.context, false, false)
                            container.addView(videoView)
                            remoteVideoTrack.addRenderer(videoView)
                            setupRemoteVideoResult.postValue(true)
                            return
                        }
                    }
                    setupRemoteVideoResult.postValue(false)
                    return
                }
                setupRemoteVideoResult.postValue(false)
                return
            }
            setupRemoteVideoResult.postValue(false)
            return
        }
        setupRemoteVideoResult.postValue(false)
    }
    override fun publishLocalStream(): Boolean {
        // Returns true whenever an engine and a cached room exist, even when the room has no local
        // participant yet and nothing gets published. The same tracks were already handed to the
        // connect options in connectChannel.
        mTwilioEngine?.let { engine ->
            mTwilioClient.cacheChannel?.let { room ->
                room.localParticipant?.publishTrack(engine.localVideoTrack)
                room.localParticipant?.publishTrack(engine.localAudioTrack)
                room.localParticipant?.publishTrack(engine.localDataTrack)
                return true
            }
        }
        return false
    }
    override fun resumeCamera() {
        // This and the following methods pass straight through to the client; the camera, mute,
        // effect and frame-rate state is held there, not in this view model.
        mTwilioClient.resumeCamera()
    }
    override fun pauseCamera() {
        mTwilioClient.pauseCamera()
    }
    override fun setMicrophoneMute(isMicrophoneMute: Boolean, callback: (Boolean) -> Unit) {
        mTwilioClient.setMicrophoneMute(isMicrophoneMute, callback)
    }
    override fun isMicrophoneMute(): Boolean {
        return mTwilioClient.isMicrophoneMute()
    }
    override fun getLastSelectedEffectId(): Long {
        return mTwilioClient.lastSelectedEffectId
    }
    override fun startCheckFrameRate() {
        mTwilioClient.startCheckFrameRate()
    }
    override fun stopCheckFrameRate() {
        mTwilioClient.stopCheckFrameRate()
    }
    override fun sendGift(
        gift: GiftModel,
        quantity: Int,
        receiverId: Long,
        screen: String,
        sendFrom: SendFrom,
        isPurchased: Boolean,
        expectedData: Any?
    ): Message? {
        // Delivers a gift in three ways: a server request whose callbacks deduct coins and log
        // analytics, a JSON string on the local data track, and a chat message in the joined
        // thread. The last two run whether the request succeeds or fails.
        val data = RtcGiftModel(
            gift.id,
            gift.categoryId,
            quantity,
            false
        )
        val model = SpecialMessageModel(MessageType.GIFT, data)
        // The amount of coins deducted locally on success; for example, quantity 3 of a gift with
        // giftAmount 50 gives 150.
        val amount = quantity * gift.giftAmount
        val body = HashMap<String, Any>()
        body["gift_id"] = gift.id
        body["quantity"] = quantity
        body["receiver_id"] = receiverId
        body["product"] = "pulse"
        // Room info is added only while a room is cached; otherwise the body has no extension key.
        mTwilioClient.cacheChannel?.let { room ->
            body["extension"] = RtcChannelInfo.from(room)
        }
        // On success the observer is told first, and then coins are deducted. The call-specific
        // analytics event fires only for the two screen names matched below, while the purchase
        // event is logged for every screen.
        call(giftServices.sendGift(mapToRequestBody(body)), Consumer<BaseResponseModel> {
            sendGiftObserver.sendAction(it, expectedData)
            appSharedPref.minusCoinLocally(amount)
            val isGiftSoftNodges = sendFrom == SendFrom.GIFT_SOFT_NODGES
            when (screen) {
                "Discover call" -> {
                    VCAnalytic.trackSendGiftInDiscoverCall(
                        gift.giftName,
                        gift.priceInCoin,
                        receiverId.toString(),
                        isGiftSoftNodges,
                        isPurchased
                    )
                }
                "Private Call" -> {
                    VCAnalytic.trackSendGiftInPrivateCall(
                        gift.giftName,
                        gift.priceInCoin,
                        receiverId.toString(),
                        isGiftSoftNodges,
                        isPurchased
                    )
                }
            }
            IAPAnalytic.trackProductPurchaseSuccessful(
                screen,
                "IAP",
                "Gift - ${gift.giftName}",
                gift.priceInCoin.toFloat(),
                "Coins"
            )
        }, Consumer<Throwable> {
            // Every failure reaches the observer, but only app Error values log a failed purchase
            // with the not-enough-coin flag and broadcast RECEIVER_GET_USER_INFO.
            sendGiftObserver.sendAction(it, expectedData)
            if (it is Error) {
                val isNotEnoughCoin = it.isNotEnoughCoin
                IAPAnalytic.trackProductPurchaseFailed(
                    screen,
                    "IAP",
                    "Gift - ${gift.giftName}",
                    gift.priceInCoin.toFloat(),
                    "Coins",
                    isNotEnoughCoin
                )
                val context = appSharedPref.context
                BroadcastUtil.sendBroadcast(context, "RECEIVER_GET_USER_INFO")
            }
        })
        // One JSON string serves as both the data-track payload and the chat message payload, so
        // both receiving paths parse the same format.
        val message = gson.toJson(model)
        mTwilioEngine?.let { engine ->
            engine.localDataTrack.send(message)
        }
        // Returns the pushed message. Returns null, and pushes nothing to chat, when no thread is
        // joined or when message creation yields null.
        mThread?.let { t ->
            val m = ChatSDKUtil.createMessage(t, "", message, MessageType.GIFT)
            m?.let {
                sendMessage(m, screen)
                return m

            } ?: return null
        } ?: return null
    }
    override fun sendSuggestion(suggestion: SuggestionModel, receiverId: Long, screen: String): Message? {
        // Gender falls back to 0 when no user model is stored.
        val gender = (appSharedPref.userModel)?.gender ?: 0
        val model = SpecialMessageModel(MessageType.SUGGESTION, RtcSuggestionModel(suggestion.id, gender, false))
        // Works like sendGift but without a gift request: an add-friend request is made first when
        // the suggestion asks for one, and then the JSON goes out on the data track and into the
        // thread.
        if (suggestion.isRequestAddFriend) {
            addFriendById(receiverId, screen, appSharedPref.userModel?.isUsedFeaturesFree ?: false, suggestion.addFriendCoin)
        }
        val message = gson.toJson(model)
        mTwilioEngine?.let { engine ->
            engine.localDataTrack.send(message)
        }
        mThread?.let { t ->
            val m = ChatSDKUtil.createMessage(t, "", message, MessageType.SUGGESTION)
            m?.let {
                sendMessage(m, screen)
                return m
            } ?: return null
        } ?: return null
    }

    /**
     * Guarded by mFindThreadLock; it is replaced only when absent or no longer active.
     */
    private var mFindThreadJob: Job? = null
    /**
     * Set only by joinThread and cleared by leaveThread; message sending, the message listener and
     * the search loop all key off it.
     */
    private var mThread: sdk.chat.core.dao.Thread? = null
    /**
     * Read from remote config once, at first use by the message listener, and then fixed for this
     * view model's lifetime.
     */
    private val mIsTranslationEnabled by lazy {
        RemoteConfig.isTranslationEnabled()
    }
    /**
     * Collects the subscriptions from thread creation and message pushes so that leaveThread can
     * dispose of them together.
     */
    private val mChatDisposable = DisposableMap()
    private val mFindThreadLock = Any()
    /**
     * Entity ids that have already been posted, so a message delivered twice to the listener is
     * posted only once; cleared by leaveThread.
     */
    private val mShowedMessageIdSet: HashSet<String> = HashSet()
    override val joinOrCreateThreadResult: MutableLiveData<sdk.chat.core.dao.Thread> = MutableLiveData()
    override val messageAdded: MutableLiveData<Message> = MutableLiveData()

    private val mRoomListener = object : Room.Listener {
        // Stores the local identity and resumes the camera. If someone is already in the room,
        // only the first remote participant is set up; later arrivals come through
        // onParticipantConnected.
        override fun onConnected(room: Room) {
            room.localParticipant?.let {
                Logger.d("$mTag -> mRoomListener -> onConnected -> room: ${room.name}")
                val identity = it.identity
                mLocalUserUid = identity
                localConnected.postValue(true)
                mTwilioClient.resumeCamera()
                // Set up a remote participant who is already in the room
                if (!room.remoteParticipants.isNullOrEmpty()) {
                    val remoteParticipant = room.remoteParticipants[0]
                    Logger.d("$mTag -> mRoomListener -> onConnected -> onUserJoined -> uid: ${remoteParticipant.identity}")
                    setupRemoteParticipant(remoteParticipant)
                }
            } ?: localConnectFailure.postValue(RtcError(RtcError.CONNECTION_STATE_FAILED, Exception("The app is not connecting anymore or local participant is null")))
        }

        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            Logger.d("$mTag -> mRoomListener -> onConnectFailure")
            localConnectFailure.postValue(RtcError(RtcError.CONNECTION_STATE_FAILED, Exception("Reason: Code: ${twilioException.code}, message: ${twilioException.message}")))
        }

        // The exception may be null, in which case the posted text shows null for both code and
        // message; it is still reported as a failed connection state.
        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            Logger.d("$mTag -> mRoomListener -> onDisconnected")
            localDisconnected.postValue(RtcError(RtcError.CONNECTION_STATE_FAILED, Exception("Reason: Code: ${twilioException?.code}, message: ${twilioException?.message}")))
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            Logger.d("$mTag -> mRoomListener -> onParticipantConnected -> onUserJoined -> uid: ${remoteParticipant.identity}")
            setupRemoteParticipant(remoteParticipant)
        }

        // Only reports that the remote side left. The engine's participant and
        // mRemoteParticipantUid stay set until disconnectChannel.
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            val identity = remoteParticipant.identity
            Logger.d("$mTag -> mRoomListener -> onUserOffline -> uid: $identity")
            remoteDisconnected.postValue(true)
        }

        override fun onRecordingStarted(room: Room) {
            Logger.d("$mTag -> mRoomListener -> onRecordingStarted")
        }

        override fun onRecordingStopped(room: Room) {
            Logger.d("$mTag -> mRoomListener -> onRecordingStopped")
        }

        override fun onReconnected(room: Room) {
            Logger.d("$mTag -> mRoomListener -> onReconnected")
            localReconnected.postValue(true)
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            Logger.d("$mTag -> mRoomListener -> onReconnecting")
            localReconnecting.postValue(RtcError(RtcError.CONNECTION_STATE_RECONNECTING, Exception("Reason: Code: ${twilioException.code}, message: ${twilioException.message}")))
        }
    }
    /**
     * Of these callbacks, only data-track subscription, data-track unsubscription and video
     * subscription do any work; the rest only log.
     */
    private val mRemoteParticipantListener: RemoteParticipant.Listener = object : RemoteParticipant.Listener {
        override fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onDataTrackPublished")
        }

        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onDataTrackSubscriptionFailed")
        }

        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onDataTrackSubscribed")
            // Strings from the remote data track reach mRemoteDataTrackListener only after this
            // subscription, and unsubscribing removes the listener again.
            remoteDataTrack.setListener(mRemoteDataTrackListener)
        }

        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onDataTrackUnsubscribed")
            remoteDataTrack.setListener(null)
        }

        override fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onDataTrackUnpublished")
        }

        override fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackEnabled")
        }

        override fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackPublished")
        }

        override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackDisabled")
        }

        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackUnsubscribed")
        }

        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackSubscribed")
        }

        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackSubscriptionFailed")
        }

        override fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onAudioTrackUnpublished")
        }

        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackSubscriptionFailed")
        }

        override fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackPublished")
        }

        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackSubscribed")
            // Sets the participant again and posts its identity to remoteConnected;
            // setupRemoteVideo can only succeed once a subscription like this one exists.
            mTwilioEngine?.remoteParticipant = remoteParticipant
            remoteConnected.postValue(remoteParticipant.identity)
        }

        override fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackEnabled")
        }

        override fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackDisabled")
        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackUnsubscribed")
        }

        override fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            Logger.d("$mTag -> mRemoteParticipantListener -> onVideoTrackUnpublished")
        }
    }
    private val mRemoteDataTrackListener = object : RemoteDataTrack.Listener {
        override fun onMessage(remoteDataTrack: RemoteDataTrack, messageBuffer: ByteBuffer) {
            // Binary messages are logged and dropped; only string messages are parsed.
            Logger.d("$mTag -> mRemoteDataTrackListener -> onMessage -> ByteBuffer")
        }

        override fun onMessage(remoteDataTrack: RemoteDataTrack, message: String) {
            Logger.d("$mTag -> mRemoteDataTrackListener -> onMessage -> message: $message")
            // Empty strings and types other than gift and suggestion are ignored. A null parse
            // result is skipped, and a parsed payload is posted only when its showInChatBox flag
            // is true.
            if (message.isNotEmpty()) {
                when (SpecialMessageModel.getMessageType(message)) {
                    MessageType.GIFT -> {
                        SpecialMessageModel.fromJson(gson, message, RtcGiftModel::class.java)?.let {
                            if (it.data.showInChatBox) {
                                receiveRtcMessage.postValue(it.data)
                            }
                        }
                    }
                    MessageType.SUGGESTION -> {
                        SpecialMessageModel.fromJson(gson, message, RtcSuggestionModel::class.java)?.let {
                            if (it.data.showInChatBox) {
                                receiveRtcMessage.postValue(it.data)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun setupRemoteParticipant(remoteParticipant: RemoteParticipant) {
        // Called from onConnected and onParticipantConnected. It registers the participant
        // listener, stores the participant on the engine and its identity as
        // mRemoteParticipantUid, then posts that identity to remoteVideoFramePublish.
        val identity = remoteParticipant.identity
        remoteParticipant.setListener(mRemoteParticipantListener)
        mTwilioEngine?.remoteParticipant = remoteParticipant
        mRemoteParticipantUid = identity
        remoteVideoFramePublish.postValue(identity)
    }
    private fun createVideoView(context: Context, zOrderOnTop: Boolean, zOrderMediaOverlay: Boolean, isMirror: Boolean = false): VideoView {
        // The local view passes true, true, true; the remote view passes false, false and the
        // default false for mirroring. When effects are enabled, mirroring is left at the view's
        // default.
        return VideoView(context).apply {
            setZOrderOnTop(zOrderOnTop)
            applyZOrder(zOrderMediaOverlay)
            if (!RemoteConfig.isEffectEnable) {
                setMirror(isMirror)
            }
        }
    }
    override fun createThread(onResult: (thread: sdk.chat.core.dao.Thread?) -> Unit) {
        // Do nothing here
    }
    override fun joinOrCreateThread(name: String, userList: List<User>, threadType: Int) {
        // Joins the created thread. If no thread comes back, it starts polling for a thread of
        // that name with ThreadType.Snap, whatever threadType was passed.
        val disposable = ChatSDKUtil.createThread(name, userList, threadType) { thread, e ->
            if (thread != null) joinThread(thread)
            else startFindThreadJob(name, ThreadType.Snap)
        }
        mChatDisposable.add(disposable)
    }
    override fun leaveThread() {
        // Stops the search job first so that it cannot join after this leave. It then turns off
        // the thread's message feed and clears the joined thread, the shown ids, the chat
        // subscriptions and the message listener.
        stopFindThreadJob()
        mThread?.let { t ->
            Logger.d("ChatSDKUtil -> leave thread: id: ${t.id}, name: ${t.name}, entityID: ${t.entityID}")
            ThreadWrapper(t).messagesOff()
        }
        mThread = null
        mShowedMessageIdSet.clear()
        mChatDisposable.dispose()
        removeMessageAddedListener()
    }
    override fun sendText(text: String, screen: String, translatedText: String): Message? {
        // Returns null without sending anything when no thread is joined or message creation
        // yields null.
        mThread?.let { t ->
            val message = ChatSDKUtil.createMessage(t, text, null, MessageType.TEXT)
            message?.let {
                sendMessage(message, screen)
                return message
            } ?: return null
        } ?: return null
    }
    private fun addMessageAddedListener() {
        // Posts each new message of the joined thread once. When translation is enabled, text
        // messages are first translated into the device language, stored under translated_text
        // meta, and posted only from the translation callback.
        MessageAddManager.getInstance().addListener("MESSAGE_ADDED_DISCOVER_CALL") { msg ->
            mThread?.let { t ->
                if (msg.threadId == t.id && !mShowedMessageIdSet.contains(msg.entityID)) {
                    Logger.d("ChatSDKUtil -> new message added")
                    mShowedMessageIdSet.add(msg.entityID)
                    if (mIsTranslationEnabled) {
                        val contentType = ChatSDKUtil.getInternalMessageType(msg)
                        // The internal type string is compared with the lowercased enum name, so
                        // TEXT becomes text; Locale.ENGLISH keeps that lowering the same on every
                        // device locale.
                        if (contentType == MessageType.TEXT.name.toLowerCase(Locale.ENGLISH)) {
                            AppTranslater.getInstance().translate(
                                msg.text,
                                DeviceUtils.getDeviceLanguageCode(),
                                "text",
                                "nmt"
                            ) { translatedText ->
                                with(ChatSDKUtil) { msg.addMetaValue("translated_text", translatedText) }
                                messageAdded.postValue(msg)
                            }
                        } else {
                            messageAdded.postValue(msg)
                        }
                    } else {
                        messageAdded.postValue(msg)
                    }
                }
            }
        }
    }
    private fun removeMessageAddedListener() {
        MessageAddManager.getInstance().removeListener("MESSAGE_ADDED_DISCOVER_CALL")
    }
    private fun sendMessage(msg: Message, screen: String) {
        // Pushes the message and counts it for analytics only on success. The subscription is kept
        // in mChatDisposable so that leaveThread can dispose of it.
        val di = MessageWrapper(msg).push()
            .subscribe({
                Logger.d("ChatSDKUtil -> pushMessage -> success")
                UserAnalytic.increaseChatSent(screen)
            }, {
                Logger.d("ChatSDKUtil -> pushMessage -> fail: $it")
            })
        mChatDisposable.add(di)
    }
    private fun joinThread(thread: sdk.chat.core.dao.Thread) {
        Logger.d("ChatSDKUtil -> join to thread: id: ${thread.id}, name: ${thread.name}, entityID: ${thread.entityID}")
        // mThread is set before the listener is added, so the listener's thread-id check already
        // matches the first message delivered.
        mThread = thread
        joinOrCreateThreadResult.postValue(thread)
        ThreadWrapper(thread).on()
        addMessageAddedListener()
    }

    /**
     * Find thread job
     */
    private fun startFindThreadJob(name: String, type: Int) {
        // Keeps at most one search running: a new job starts only when none exists or the last one
        // has finished or been cancelled.
        synchronized(mFindThreadLock) {
            if (mFindThreadJob == null || mFindThreadJob?.isActive != true) {
                // The polling loop runs in a child coroutine of the job on the IO dispatcher, so
                // cancelling mFindThreadJob cancels the loop too.
                mFindThreadJob = GlobalScope.launch(Dispatchers.IO) {
                    launch {
                        // Polls every 2000 ms until a thread is found or mThread is set some other
                        // way. When the job is cancelled, delay throws and the loop ends.
                        while (mThread == null) {
                            // Check if coroutine has been cancelled, exit if it has been cancelled
                            if (!isActive) break
                            var thread = mThread
                            if (thread == null) {
                                Logger.d("ChatSDKUtil -> startFindThreadJob -> current thread is null -> start to find thread with name: $name")
                                thread = ChatSDKUtil.findThread(name, type)
                                // Joined under the lock only while not cancelled, so leaveThread
                                // cannot be overtaken.
                                thread?.let { t -> synchronized(mFindThreadLock) { if (isActive) joinThread(t) } }
                                Logger.d("ChatSDKUtil -> startFindThreadJob -> end to find thread with name: $name, thread: $thread")
                            }
                            if (thread == null) {
                                // Retry after a short pause
                                delay(2000)
                            } else {
                                break
                            }
                        }
                    }
                }
            }
        }
    }
    private fun stopFindThreadJob() {
        // Cancels and clears under the lock shared with the join inside the loop, so a join either
        // completes before this point or finds the job inactive and is skipped.
        synchronized(mFindThreadLock) {
            mFindThreadJob?.cancel()
            mFindThreadJob = null
        }
    }
}
