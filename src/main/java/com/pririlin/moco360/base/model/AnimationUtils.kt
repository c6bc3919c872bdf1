/*
 * Holds stateless helpers that build, configure and immediately start animations. The alpha and
 * translate helpers use the view Animation API, which moves only what is drawn, not the laid-out
 * view. doValueAnimation drives caller-supplied updates through a ValueAnimator. Nothing is kept
 * between calls, and starting another view animation on the same view replaces the one running.
 */
package com.pririlin.moco360.base.model

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.pririlin.moco360.extention.getRelativeStart
import com.pririlin.moco360.extention.getRelativeTop

object AnimationUtils {

    fun doAlphaAnimation(v: View, fromAlpha: Float, toAlpha: Float, duration: Long, visibilityAfterDone: Int = View.VISIBLE) {
        AlphaAnimation(fromAlpha, toAlpha).apply {
            setDuration(duration)
            setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    // The visibility changes only when the animation ends, so a fade-out can leave
                    // the view hidden. The default keeps it VISIBLE.
                    v.visibility = visibilityAfterDone
                }
            })
        }.also { v.startAnimation(it) }
    }

    fun doTranslateAnimation(v: View,
                             duration: Long,
                             offsetX: Int = 0,
                             offsetY: Int = 0,
                             repeatCount: Int = Animation.INFINITE,
                             repeatMode: Int = Animation.REVERSE
    ) {
        // The offsets are deltas from the view's own position. With the defaults the view shuttles
        // there and back forever; for example, offsetY = 10 bobs it 10 px down and up.
        TranslateAnimation(0f, offsetX.toFloat(), 0f, offsetY.toFloat()).apply {
            setDuration(duration)
            setRepeatCount(repeatCount)
            setRepeatMode(repeatMode)
        }.also { v.startAnimation(it) }
    }

    fun doTranslateAnimation(translateView0: View, translateView1: View, from: View, to: View, parent: View) {
        val startX = from.run { getRelativeStart(parent) }
        val startY = from.run { getRelativeTop(parent) }

        val endX = to.run { getRelativeStart(parent) }
        val endY = to.run { getRelativeTop(parent) }

        Logger.d("AnimationUtils -> view.x: ${startX}, view.y: $startY, rcReceivedCoin.x: $endX, rcReceivedCoin.y: $endY")

        // Both moves go from from's to to's position relative to parent. translateView0 runs 6
        // passes of 100 ms and translateView1 runs 4 passes of 200 ms, each pass restarting from
        // the start point.
        TranslateAnimation(startX.toFloat(), endX.toFloat(), startY.toFloat(), endY.toFloat()).apply {
            setDuration(100)
            setRepeatCount(5)
        }.also { anim ->
            translateView0.startAnimation(anim)
        }

        TranslateAnimation(startX.toFloat(), endX.toFloat(), startY.toFloat(), endY.toFloat()).apply {
            setDuration(200)
            setRepeatCount(3)
        }.also { anim ->
            translateView1.startAnimation(anim)
        }
    }

    fun doValueAnimation(from: Int,
                         to: Int,
                         duration: Long,
                         updateListener: ValueAnimator.AnimatorUpdateListener,
                         listener: Animator.AnimatorListener? = null
    ) {
        ValueAnimator.ofInt(from, to).apply {
            setDuration(duration)
            addUpdateListener(updateListener)
            listener?.let { addListener(it) }
        }.also { it.start() }
    }

    const val CHANGE_COIN_AMOUNT_DURATION = 1100L
}
