/*
 * Plays a one-time banner that announces an entrance. showWithAnim fills in the avatar, level and
 * message, makes the view visible and starts a slide in from the right. When the slide ends, a
 * post delayed by 2000 ms starts a fade out. The end of the fade hides the view, clears the
 * running flag and calls the onEnd callback. mIsAnimRunning is shared by both animation listeners
 * and showWithAnim, and any call made while it is true is ignored rather than queued.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.HtmlTextView
import com.pririlin.moco360.base.view.UserAvatarView

class EntranceEffectEnteredMessageView : BaseView {
    private var mIsAnimRunning = false
    private var mOnEnd: ((EntranceEffectEnteredMessageView) -> Unit)? = null

    private lateinit var uaUserAvatar: UserAvatarView
    private lateinit var tvMessage: HtmlTextView

    val isAnimRunning: Boolean
        get() = mIsAnimRunning

    /**
     * The animation is loaded lazily, once, so every show reuses the same Animation and listener.
     */
    private val mEnterFromRightAnim: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.enter_from_right).also {
            it.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    postDelayed({
                        startAnimation(mFadeOutAnim)
                    }, 2000)
                }

                override fun onAnimationStart(animation: Animation) {
                    mIsAnimRunning = true
                }
            })
        }
    }

    private val mFadeOutAnim: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_out).also {
            it.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // The view is hidden and the flag cleared before onEnd runs, so the callback
                    // sees isAnimRunning as false and can call showWithAnim again.
                    visibility = GONE
                    mIsAnimRunning = false
                    mOnEnd?.invoke(this@EntranceEffectEnteredMessageView)
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}
            })
        }
    }

    override fun getRoot(): ViewGroup =
        this

    override fun getLayout(): Int =
        R.layout.view_entrance_effect_entered_message

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        uaUserAvatar = v.findViewById(R.id.uaUserAvatar)
        tvMessage = v.findViewById(R.id.tvMessage)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    fun showWithAnim(message: () -> String, avatarUrl: () -> String, frameImage: () -> String, userLevel: () -> Int, onEnd: (EntranceEffectEnteredMessageView) -> Unit) {
        if(mIsAnimRunning) return
        // The flag is set here as well as in onAnimationStart, so a second call made before the
        // animation actually starts is also rejected.
        mIsAnimRunning = true

        mOnEnd = onEnd

        tvMessage.text = message()
        ImageUtils.loadCircleImage(uaUserAvatar.ivUserAvatar, avatarUrl())
        ImageUtils.loadImage(uaUserAvatar.ivUserLevel, frameImage())
        // The level is formatted into lb_lv as a string, and if the avatar's context is null the
        // text is set to null.
        uaUserAvatar.tvLevel.text = uaUserAvatar.context?.getString(R.string.lb_lv, "${userLevel()}")
        uaUserAvatar.ivPremium.visibility = GONE
        uaUserAvatar.pbUserLevelProgress.visibility = GONE

        visibility = VISIBLE
        startAnimation(mEnterFromRightAnim)
    }
}
