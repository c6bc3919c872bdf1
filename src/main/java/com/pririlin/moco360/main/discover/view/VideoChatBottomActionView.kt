/*
 * A bar of video-chat control buttons whose per-button visibility comes from XML attributes read
 * in onCreateView, which also looks up the child views from the inflated layout. When the
 * switch-camera button is not visible, the first visible button among mic, translate and end-call
 * gets square layout params with no left margin. Callers then use the public button fields and
 * push elapsed time through updateCallTime; setCallTimeVisibility shows or hides the timer text.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseView

class VideoChatBottomActionView : BaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Assigned in onCreateView; reading any of these lateinit fields before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivColorFilter: ImageView
    lateinit var ivSwitchCamera: ImageView
    lateinit var ivMic: ImageView
    lateinit var ivTranslate: ImageView
    lateinit var ivEndCall: ImageView
    lateinit var ivGoBack: ImageView
    lateinit var ivMessage: ImageView

    /**
     * Nullable, so the two timer methods below silently do nothing when the layout has no
     * tvCallTime.
     */
    var tvCallTime: TextView? = null

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_video_chat_bottom_action
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        var colorFilterVisibility: Int
        var switchCameraVisibility: Int
        var micVisibility: Int
        var translateVisibility: Int
        var endCallVisibility: Int
        var goBackVisibility: Int
        var messageVisibility: Int

        // Attributes are read by index; unset ones default to GONE, except message, which defaults
        // to VISIBLE. The finally block recycles the TypedArray even if a read throws.
        val array = context.obtainStyledAttributes(attrs, R.styleable.VideoChatBottomActionView, 0, 0)
        try {
            array.run {
                colorFilterVisibility = getInt(0, View.GONE)
                switchCameraVisibility = getInt(5, View.GONE)
                micVisibility = getInt(4, View.GONE)
                translateVisibility = getInt(6, View.GONE)
                endCallVisibility = getInt(1, View.GONE)
                goBackVisibility = getInt(2, View.GONE)
                messageVisibility = getInt(3, View.VISIBLE)
            }
        } finally {
            array.recycle()
        }

        ivColorFilter = v.findViewById(R.id.ivColorFilter)
        ivSwitchCamera = v.findViewById(R.id.ivSwitchCamera)
        ivMic = v.findViewById(R.id.ivMic)
        ivTranslate = v.findViewById(R.id.ivTranslate)
        ivEndCall = v.findViewById(R.id.ivEndCall)
        tvCallTime = v.findViewById(R.id.tvCallTime)
        ivGoBack = v.findViewById(R.id.ivGoBack)
        ivMessage = v.findViewById(R.id.ivMessage)

        // The raw attribute ints go straight into View.visibility, so they must be VISIBLE,
        // INVISIBLE or GONE values.
        ivColorFilter.visibility = colorFilterVisibility
        ivSwitchCamera.visibility = switchCameraVisibility
        ivMic.visibility = micVisibility
        ivTranslate.visibility = translateVisibility
        ivEndCall.visibility = endCallVisibility
        ivGoBack.visibility = goBackVisibility
        ivMessage.visibility = messageVisibility

        // Without the switch-camera button, the first visible button drops its left margin
        if (switchCameraVisibility != View.VISIBLE) {
            val width = resources.getDimensionPixelSize(R.dimen.video_chat_history_avatar_width)

            // Only the first match is adjusted. For example, with mic GONE and translate VISIBLE,
            // only translate gets width-by-width params with leftMargin 0, and end-call keeps its
            // layout params. The new params replace the ones the layout gave that button.
            if (micVisibility == View.VISIBLE) {
                val params = LinearLayout.LayoutParams(width, width)
                params.leftMargin = 0
                ivMic.layoutParams = params
            } else if (translateVisibility == View.VISIBLE) {
                val params = LinearLayout.LayoutParams(width, width)
                params.leftMargin = 0
                ivTranslate.layoutParams = params
            } else if (endCallVisibility == View.VISIBLE) {
                val params = LinearLayout.LayoutParams(width, width)
                params.leftMargin = 0
                ivEndCall.layoutParams = params
            }
        }

    }


    fun updateCallTime(duration: Long) {
        tvCallTime?.let {
            // Day and hour are fixed at zero, and the minute result is passed into the second
            // calculation. Both values then fill the call_time string resource.
            val minute = StringUtils.getMinute(duration, day = 0, hour = 0)
            val second = StringUtils.getSecond(duration, day = 0, hour = 0, minute = minute)
            val callTime = it.context.resources.getString(R.string.call_time, minute, second)

            it.text = callTime
        }
    }

    fun setCallTimeVisibility(visibility: Int) {
        tvCallTime?.let {
            it.visibility = visibility
        }
    }
}
