/*
 * Makes a VideoView cover its whole area, cropping the overflow instead of leaving bars. onMeasure
 * lets VideoView pick an aspect-correct size, widens the short side to fill, and stores half the
 * overflow as a negative offset; layout shifts the bounds by that offset so the crop stays
 * centered. layout therefore depends on the latest onMeasure.
 */
package com.pririlin.moco360.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class CenterCropVideoView: VideoView {
    private var mLeftAdjust = 0
    private var mTopAdjust = 0


    constructor(ctx: Context) : super(ctx)

     constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)


    // Scales the video to fill the view and records the offset that centers it.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        try {
            val videoWidth = measuredWidth
            val videoHeight = measuredHeight
            val width = View.getDefaultSize(0, widthMeasureSpec)
            val height = View.getDefaultSize(0, heightMeasureSpec)
            // Reset on each pass so an offset from an earlier size never carries into this one.
            mLeftAdjust = 0
            mTopAdjust = 0
            // Equal widths mean VideoView left bars above and below, so height is filled instead:
            // 1080x608 video in a 1080x1920 area gives newWidth 3410 and mLeftAdjust -1165.
            if (videoWidth == width) {
                val xRatio = videoWidth.toFloat() / videoHeight.toFloat()
                val newWidth = (height * xRatio).toInt()
                setMeasuredDimension(newWidth, height)
                mLeftAdjust = -(newWidth - width) / 2
            } else {
                val yRatio = videoHeight.toFloat() / videoWidth.toFloat()
                val newHeight = (width * yRatio).toInt()
                setMeasuredDimension(width, newHeight)
                mTopAdjust = -(newHeight - height) / 2
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun layout(left: Int, top: Int, right: Int, bottom: Int) {
        val procLeft = left + mLeftAdjust
        val procTop = top + mTopAdjust
        val procRight = right + mLeftAdjust
        val procBottom = bottom + mTopAdjust
        super.layout(procLeft, procTop, procRight, procBottom)
    }
}
