package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.LinkedList

/**
 * Gift and entrance-effect layer of a call or store screen. Frame-sequence animations play one at
 * a time, in the order added, in a full-size ImageView, with their sound if any. Text and image
 * notifications stack in lnAnimContainer and remove themselves once they have faded out.
 */
class VideoChatAnimManagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Frames are decoded as animWidth x animHeight and shown animDurationPerFrame ms apart. With
     * showAnimNotification, message and image (an avatar) are shown while the frames play.
     */
    open class SequenceImageAnimData(
        val imagePaths: List<String>,
        val animWidth: Int,
        val animHeight: Int,
        val animDurationPerFrame: Long,
        val isFullScreen: Boolean,
        val showAnimNotification: Boolean,
        val audioUri: Uri?,
        val message: String,
        val image: String?
    )

    /**
     * A user's entrance effect. With showEnteredMessage, message is shown with the user's avatar,
     * level frame and level while the effect plays.
     */
    class EntranceEffectSequenceImageAnimData(
        imagePaths: List<String>,
        animWidth: Int,
        animHeight: Int,
        animDurationPerFrame: Long,
        isFullScreen: Boolean,
        showAnimNotification: Boolean,
        audioUri: Uri?,
        message: String,
        image: String?,
        val isSoftNodges: Boolean,
        val giftId: Long,
        val showEnteredMessage: Boolean,
        val avatarUrl: String?,
        val levelImage: String?,
        val level: Int,
        val softNodgesSavePercent: Int
    ) : SequenceImageAnimData(
        imagePaths, animWidth, animHeight, animDurationPerFrame, isFullScreen,
        showAnimNotification, audioUri, message, image
    )

    val lnAnimContainer: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
    }

    private val ivAnim = ImageView(context)
    private val mQueue = LinkedList<SequenceImageAnimData>()
    private var mPlayer: VideoChatAnimSequenceImage? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mShownFrame: Bitmap? = null
    private var mOnEntranceAnimEnd: ((SequenceImageAnimData) -> Unit)? = null

    init {
        ivAnim.visibility = View.GONE
        addView(ivAnim, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(lnAnimContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Queues an animation; it starts at once when nothing is playing.
     */
    fun add(data: SequenceImageAnimData) {
        mQueue.add(data)
        if (mPlayer == null) playNext()
    }

    /**
     * Shows a gift notification: the message beside the gift image.
     */
    fun add(message: String?, image: String?) {
        if (message.isNullOrEmpty()) return
        val view = VideoChatSendReceiveGiftView(context)
        lnAnimContainer.addView(view, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        view.showWithAnim({ message }, { image ?: "" }) { lnAnimContainer.removeView(it) }
    }

    /**
     * Stops the playing animation and its sound, drops the queued ones and the notifications.
     */
    fun clear() {
        mQueue.clear()
        mPlayer = null
        stopFrames()
        lnAnimContainer.removeAllViews()
    }

    /**
     * Called with each entrance effect that has played to its end.
     */
    fun setOnEntranceAnimEnd(onEntranceAnimEnd: (SequenceImageAnimData) -> Unit) {
        mOnEntranceAnimEnd = onEntranceAnimEnd
    }

    override fun onDetachedFromWindow() {
        clear()
        super.onDetachedFromWindow()
    }

    private fun playNext() {
        val data = mQueue.poll() ?: return
        val player = VideoChatAnimSequenceImage(FRAME_CACHE_SIZE, context)
        mPlayer = player
        ivAnim.scaleType = if (data.isFullScreen) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        // A cleared player keeps running to its end; its callbacks are ignored from then on.
        player.start(
            ArrayList(data.imagePaths),
            data.animWidth,
            data.animHeight,
            data.animDurationPerFrame,
            false,
            { if (mPlayer === player) onAnimStart(data) },
            { if (mPlayer === player) onAnimEnd(data) },
            { if (mPlayer === player) showFrame(it) else it.recycle() }
        )
    }

    private fun onAnimStart(data: SequenceImageAnimData) {
        ivAnim.visibility = View.VISIBLE
        data.audioUri?.let { uri ->
            mMediaPlayer = MediaPlayer.create(context, uri)?.apply { start() }
        }
        if (data.showAnimNotification) {
            val view = VideoChatReceiveAnimGiftView(context)
            lnAnimContainer.addView(view, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            view.showWithAnim({ data.message }, { data.image ?: "" }) { lnAnimContainer.removeView(it) }
        }
        if (data is EntranceEffectSequenceImageAnimData && data.showEnteredMessage) {
            val view = EntranceEffectEnteredMessageView(context)
            lnAnimContainer.addView(view, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            view.showWithAnim(
                { data.message },
                { data.avatarUrl ?: "" },
                { data.levelImage ?: "" },
                { data.level }
            ) { lnAnimContainer.removeView(it) }
        }
    }

    private fun onAnimEnd(data: SequenceImageAnimData) {
        mPlayer = null
        stopFrames()
        if (data is EntranceEffectSequenceImageAnimData) mOnEntranceAnimEnd?.invoke(data)
        playNext()
    }

    private fun showFrame(frame: Bitmap) {
        ivAnim.setImageBitmap(frame)
        // The previous frame is no longer drawn once replaced.
        mShownFrame?.recycle()
        mShownFrame = frame
    }

    private fun stopFrames() {
        ivAnim.setImageDrawable(null)
        ivAnim.visibility = View.GONE
        mShownFrame?.recycle()
        mShownFrame = null
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    companion object {
        /** Frames decoded ahead of the one shown. */
        private const val FRAME_CACHE_SIZE = 3
    }
}
