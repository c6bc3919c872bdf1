/*
 * Builds its own view tree in code: a dimmed full-screen frame that centres a column holding a
 * title, the animation image and the free-call count. show sizes the image and hands the frame
 * paths to VideoChatAnimSequenceImage. Its three callbacks reveal the overlay when playback
 * starts, swap in each new frame, and clean up at the end. mShownFrame holds the one bitmap on
 * screen, so it can be recycled once the next frame replaces it or the animation ends. This class
 * only ever sets the overlay to VISIBLE and never hides it.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.VideoChatAnimSequenceImage

/**
 * Full-screen overlay for a completed free-call challenge: plays the reward frames above the
 * number of free calls earned, taking the touches meant for the screen below, then reports that it
 * is done.
 */
class ChallengeCompletedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val ivAnim = ImageView(context)
    private val tvNumberOfFreeCall = newText(28f)
    /**
     * The bitmap currently set on ivAnim. It is recycled as soon as it is replaced or the
     * animation ends, so it must not be drawn anywhere else.
     */
    private var mShownFrame: Bitmap? = null

    init {
        setBackgroundColor(OVERLAY_COLOR)
        // Being clickable, the overlay consumes touches, so they do not reach the views beneath
        // it.
        isClickable = true
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(newText(22f).apply { setText(R.string.lb_challenge_completed) })
            addView(ivAnim)
            addView(tvNumberOfFreeCall)
        }
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * The count is read through the lambda once, at the time of each call, and formatted with
     * lb_x_number.
     */
    fun updateNumberOfFreeCall(numberOfFreeCall: () -> Int) {
        tvNumberOfFreeCall.text = context.getString(R.string.lb_x_number, numberOfFreeCall())
    }

    /**
     * Frames are decoded as width x height, from the app's assets when fromAssets, and shown
     * frameDurationMillis apart.
     */
    fun show(
        animPaths: List<String>,
        width: Int,
        height: Int,
        frameDurationMillis: Long,
        fromAssets: Boolean,
        onDone: () -> Unit
    ) {
        // The image is laid out at the same width x height that the frames are decoded at.
        ivAnim.layoutParams = LinearLayout.LayoutParams(width, height)
        VideoChatAnimSequenceImage(FRAME_CACHE_SIZE, context).start(
            ArrayList(animPaths), width, height, frameDurationMillis, fromAssets,
            { visibility = VISIBLE },
            {
                // The drawable is cleared before the bitmap is recycled, so the view never holds a
                // recycled bitmap; onDone runs only after this cleanup.
                ivAnim.setImageDrawable(null)
                mShownFrame?.recycle()
                mShownFrame = null
                onDone()
            },
            { frame ->
                ivAnim.setImageBitmap(frame)
                // The old frame is recycled only after the new one is set, because the view keeps
                // drawing the old one until then.
                mShownFrame?.recycle()
                mShownFrame = frame
            }
        )
    }

    private fun newText(sizeSp: Float) = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = sizeSp
        gravity = Gravity.CENTER
    }

    companion object {
        private const val FRAME_CACHE_SIZE = 3
        /**
         * ARGB black with alpha 0xB3, which is 179 of 255, or about 70 % opaque.
         */
        private const val OVERLAY_COLOR = 0xB3000000.toInt()
    }
}
