/*
 * Draws the current progress as a percentage label centred over a standard ProgressBar, using a
 * white paint prepared once at construction.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar

import androidx.core.content.res.ResourcesCompat

import com.pririlin.moco360.R

class ProgressBarWithPercent(context: Context?, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    /**
     * With no context the label falls back to a 14 px white paint. Otherwise it is 8 sp, scaled by
     * display density and the user's font size, in a bundled bold font.
     */
    private val mTextPaint = if (context == null) {
        Paint().apply {
            textSize = 14f
            color= Color.WHITE
        }
    } else {
        Paint().apply {
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                8f,
                context.resources.displayMetrics
            )
            color = Color.WHITE
            typeface = ResourcesCompat.getFont(context, R.font.ff_mark_pro_bold)
        }
    }
    constructor(context: Context) : this(context, null)


    private val mBounds = Rect()
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val text = "$progress%"
            mTextPaint.getTextBounds(
                text, 0, text.length,
                mBounds
            )
            // Text bounds are measured relative to the baseline, so subtracting their centre
            // centres the glyphs. On a 20 px tall canvas with bounds from -8 to 0, the baseline
            // lands at 14 and the text spans 6 to 14.
            it.drawText(
                text,
                it.width / 2f - mBounds.centerX(),
                it.height / 2f - mBounds.centerY(),
                mTextPaint
            )
        }
    }
}
