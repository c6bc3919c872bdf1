/*
 * A LinearLayout that fades itself in and out as a tooltip. show either adds a given child view or
 * reveals the content it already has, then starts the fade-in. When the fade-in ends with
 * auto-hide on, hide is scheduled 2000 ms later. hide starts the fade-out, whose end handler sets
 * the view to INVISIBLE and, if flagged, removes all children. Each call checks visibility and
 * posts its work to the view's queue.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.pririlin.moco360.R

class ToolTipView : LinearLayout {
    /**
     * Only show(v) sets this to true, and nothing here resets it. Once set, any later fade-out
     * also clears the children.
     */
    internal var mMustRemoveChildWhenHide = false
    internal var mAutoHide = true

    private val mFadeInAnim: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_in).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    if (mAutoHide) {
                        // If the view was hidden in the meantime, the delayed hide returns at its
                        // visibility check.
                        postDelayed({
                            hide()
                        }, 2000)
                    }
                }

                override fun onAnimationStart(animation: Animation) {}
            })
        }
    }

    private val mFadeOutAnim: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_out).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    post {
                        if (mMustRemoveChildWhenHide) {
                            removeAllViews()
                        }

                        visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationStart(animation: Animation) {}
            })
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    @Synchronized
    fun show(v: View, autoHide: Boolean = true) {
        if (visibility == View.VISIBLE) {
            return
        }

        post {
            // The check is repeated inside the post because an earlier queued show can make the
            // view visible before this one runs. Without it, the view would be added twice.
            if (visibility == View.VISIBLE) {
                return@post
            }

            mAutoHide = autoHide
            mMustRemoveChildWhenHide = true

            addView(v)

            visibility = View.VISIBLE
            startAnimation(mFadeInAnim)
        }
    }

    @Synchronized
    fun show(autoHide: Boolean = true) {
        if (visibility == View.VISIBLE) {
            return
        }

        post {
            mAutoHide = autoHide
            visibility = View.VISIBLE
            startAnimation(mFadeInAnim)
        }
    }

    @Synchronized
    fun hide() {
        // The view stays VISIBLE until the fade-out ends, so a second hide in that window starts
        // the fade-out again.
        if (visibility != View.VISIBLE) {
            return
        }

        post {
            startAnimation(mFadeOutAnim)
        }
    }
}
