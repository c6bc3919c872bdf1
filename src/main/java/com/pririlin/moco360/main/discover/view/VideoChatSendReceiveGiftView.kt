/*
 * Shows a gift image with a message as a short overlay that slides in from the left. showWithAnim
 * fills the views, makes the view visible and starts the enter animation. When that animation
 * ends, a fade-out is scheduled 1500 ms later. The fade-out's end hides the view, clears
 * mIsAnimRunning and passes this view to the stored callback. While mIsAnimRunning is true,
 * further calls are ignored, so callers can check isAnimRunning before queuing the next gift.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.HtmlTextView

class VideoChatSendReceiveGiftView : BaseView {

    /**
     * Created lazily on the first show, so the resource is loaded once and the listener is
     * attached once for all later shows.
     */
    private val mEnterFromLeftAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.enter_from_left)
            .apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        mIsAnimRunning = true
                    }

                    // The 1500 ms delay is how long the gift stays on screen between sliding in
                    // and starting to fade out.
                    override fun onAnimationEnd(animation: Animation) {
                        // Keep the gift on screen for a moment before fading out
                        postDelayed({
                            startAnimation(mFadeOutAnim)
                        }, 1500)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                })
            }
    }
    internal val mFadeOutAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_out)
            .apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    // Hiding is done here because the animation leaves visibility unchanged. This
                    // is the only point where the running flag goes back to false.
                    override fun onAnimationEnd(animation: Animation?) {
                        visibility = GONE
                        mIsAnimRunning = false
                        mOnEnd?.invoke(this@VideoChatSendReceiveGiftView)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                })
            }
    }
    private var mOnEnd: ((VideoChatSendReceiveGiftView) -> Unit)? = null
    /**
     * Set in the enter animation's start handler and cleared in the fade-out's end handler, so it
     * covers the slide-in, the 1500 ms hold and the fade-out.
     */
    private var mIsAnimRunning = false
    fun isAnimRunning(): Boolean {
        return mIsAnimRunning
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_video_chat_send_receive_gift
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var tvMessage: HtmlTextView

    private lateinit var ivGift: ImageView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvMessage = v.findViewById(R.id.tvMessage)
        ivGift = v.findViewById(R.id.ivGift)
    }

    /**
     * Both lambdas run only after the running check passes. The gift string goes to
     * ImageUtils.loadGiftImage as given.
     */
    fun showWithAnim(message: () -> String, gift: () -> String, onEnd: (VideoChatSendReceiveGiftView) -> Unit) {
        if (mIsAnimRunning) return

        this.mOnEnd = onEnd

        tvMessage.text = message.invoke()
        ImageUtils.loadGiftImage(ivGift, gift.invoke(), false)
        visibility = View.VISIBLE
        // This starts the cycle; each later step is driven by the animation listeners above, not
        // by this method.
        startAnimation(mEnterFromLeftAnim)
    }
}
