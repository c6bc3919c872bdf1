/*
 * Shows a received-gift message with a circular avatar as a short overlay. showWithAnim fills the
 * views, makes the view visible and plays a fade-in. When the fade-in ends, a fade-out is
 * scheduled 2000 ms later, and the fade-out's end hides the view and calls the stored callback.
 * mIsAnimRunning is true from fade-in start to fade-out end, and calls made in that window return
 * without effect. onCreateView must bind the lateinit views before showWithAnim is called.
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

class VideoChatReceiveAnimGiftView : BaseView {

    /**
     * Loaded once on first show and then reused, so its listener is attached only once and runs
     * for every later show.
     */
    private val mFadeInAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_in)
            .apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        mIsAnimRunning = true
                    }

                    // The 2000 ms delay is the time the message stays fully visible before it
                    // starts fading out.
                    override fun onAnimationEnd(animation: Animation) {
                        // Keep the message on screen for a moment before fading out
                        postDelayed({
                            startAnimation(mFadeOutAnim)
                        }, 2000)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                })
            }
    }
    /**
     * Its end handler is the only place the running flag is cleared and the callback fires.
     */
    internal val mFadeOutAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_out)
            .apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // A view animation does not change visibility itself, so the view is
                        // hidden explicitly once faded out.
                        visibility = GONE
                        mIsAnimRunning = false
                        // The callback stays stored after it fires, until the next accepted
                        // showWithAnim replaces it.
                        mOnEnd?.invoke(this@VideoChatReceiveAnimGiftView)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                })
            }
    }
    private var mOnEnd: ((VideoChatReceiveAnimGiftView) -> Unit)? = null
    private var mIsAnimRunning = false
    fun isAnimRunning(): Boolean {
        return mIsAnimRunning
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_video_chat_receive_anim_gift
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var ivAvatar: ImageView

    private lateinit var tvMessage: HtmlTextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivAvatar = v.findViewById<ImageView>(R.id.ivAvatar)
        tvMessage = v.findViewById<HtmlTextView>(R.id.tvMessage)
    }

    /**
     * Message and avatar URL are lambdas that are evaluated only when the show is accepted, so a
     * call rejected by the running check never computes them.
     */
    fun showWithAnim(message: () -> String, avatarUrl: () -> String, onEnd: (VideoChatReceiveAnimGiftView) -> Unit) {
        if (mIsAnimRunning) return

        this.mOnEnd = onEnd

        ImageUtils.loadCircleImage(ivAvatar, avatarUrl.invoke())
        tvMessage.text = message.invoke()
        visibility = View.VISIBLE
        startAnimation(mFadeInAnim)
    }
}
