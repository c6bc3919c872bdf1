/*
 * Shows a square photo tile with delete, add and mask overlays, and turns touches on the photo
 * into a click or the start of a drag once a drag listener is set. A press records its time and
 * position. Movement beyond a distance threshold, on a tile that holds a photo, hands the event to
 * the listener's onStartDrag, while a quick release counts as a click. Drop events on the tile are
 * passed to the same listener's onDragDrop. Whether the tile holds a photo is read from the delete
 * icon's visibility, which also gates the focus mask.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.pririlin.moco360.R

import kotlin.math.pow
import kotlin.math.sqrt

class PhotoView : BaseView {
    private var mOnDragEventListener: OnDragEventListener? = null

    var ivPhoto: ImageView? = null
    var ivDelete: ImageView? = null
    var ivAdd: ImageView? = null
    var vMask: View? = null
    var lnBottomRightAction: LinearLayout? = null

    private var mStartClickTime = 0L
    private var mStartClickPoint: PointF? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup = this

    override fun getLayout(): Int {
        return R.layout.view_photo
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivPhoto = v.findViewById(R.id.ivPhoto)
        ivDelete = v.findViewById(R.id.ivDelete)
        ivAdd = v.findViewById(R.id.ivAdd)
        vMask = v.findViewById(R.id.vMask)
        lnBottomRightAction = v.findViewById(R.id.lnBottomRightAction)

        ivPhoto?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Without a drag listener the touch goes to the view's default touch handling, so
                // no click or drag detection happens here.
                return if (mOnDragEventListener == null) {
                    super@PhotoView.onTouchEvent(event)
                } else {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mStartClickTime = System.currentTimeMillis()
                            mStartClickPoint =
                                event?.x?.let { x -> event?.y?.let { y -> PointF(x, y) } }
                            true
                        }

                        // onStartDrag runs on every move event past the threshold, not only the
                        // first. If no ACTION_DOWN was recorded, the start point is null and the
                        // distance is 0, so no drag starts.
                        MotionEvent.ACTION_MOVE -> {
                            if (calculateDistance(
                                    mStartClickPoint,
                                    PointF(event!!.x, event.y)
                                ) > DRAG_EVENT_DISTANCE && hasPhoto()
                            ) {
                                mOnDragEventListener?.onStartDrag(view!!, this@PhotoView, event)
                            }
                            true
                        }

                        MotionEvent.ACTION_UP -> {
                            // A release less than 200 ms after the press triggers performClick,
                            // however far the finger moved.
                            if ((System.currentTimeMillis() - mStartClickTime) < CLICK_EVEN_DURATION) {
                                view?.performClick()
                            }
                            true
                        }

                        else -> super@PhotoView.onTouchEvent(event)
                    }
                }
            }
        })

        setOnDragListener(object : OnDragListener {
            override fun onDrag(view: View?, event: DragEvent?): Boolean {
                // Returns false when no listener is set, which declines the drag events.
                return mOnDragEventListener?.onDragDrop(view!!, event!!) ?: false
            }
        })

        setFocus(false)
    }

    /**
     * Forces the height to equal the measured width, so the tile is always square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    fun hasPhoto(): Boolean {
        return ivDelete?.visibility == View.VISIBLE
    }

    fun setOnDragEventListener(listener: OnDragEventListener) {
        mOnDragEventListener = listener
    }

    /**
     * When forHasPhoto is true, the mask shows only if the tile is focused and holds a photo;
     * false skips the photo check.
     */
    fun setFocus(isFocused: Boolean, forHasPhoto: Boolean = true) {
        if (forHasPhoto) {
            vMask?.visibility = if (isFocused && hasPhoto()) View.VISIBLE else View.GONE
        } else {
            vMask?.visibility = if (isFocused) View.VISIBLE else View.GONE
        }
    }

    fun setBottomRightActionVisibility(visibility: Int) {
        lnBottomRightAction?.visibility = visibility
    }

    private fun calculateDistance(p1: PointF?, p2: PointF?): Double {
        // Since the square root of a square is the absolute value, this sums the absolute x and y
        // differences. From (0,0) to (30,30) it gives 60, past the threshold of 50, while a
        // straight 40 px move gives 40 and stays below it.
        return if (p1 == null || p2 == null) 0.0 else (sqrt((p1.x.toDouble() - p2.x).pow(2.0)) + sqrt((p1.y.toDouble() - p2.y).pow(2.0)))
    }

    interface OnDragEventListener {
        fun onStartDrag(
            dragged: View,
            parent: View,
            event: MotionEvent,
        )

        fun onDragDrop(v: View, event: DragEvent): Boolean
    }

    companion object {
        /**
         * Milliseconds between press and release for a click, and pixels of combined x and y
         * movement for a drag.
         */
        private const val CLICK_EVEN_DURATION = 200
        private const val DRAG_EVENT_DISTANCE = 50
    }
}
