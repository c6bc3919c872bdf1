/*
 * Holds three action labels whose visibility comes from XML attributes. onCreateView reads the
 * styled attributes, binds the labels and applies the values, with GONE as the default for each.
 * The labels are public, so callers can attach handlers or change their visibility later.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class VideoChatRightActionView : BaseView {

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_video_chat_right_action
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var ivAddFriend: TextView

    lateinit var ivMessage: TextView

    lateinit var ivReport: TextView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Each value read is applied unchanged as a View visibility, so the attribute must hold
        // VISIBLE, INVISIBLE or GONE (0, 4 or 8). A label the XML leaves unset stays at GONE.
        var addFriendVisibility = View.GONE
        var messageVisibility = View.GONE
        var reportVisibility = View.GONE

        // Styleable indices: 0 = add friend, 1 = message, 2 = report visibility
        context.obtainStyledAttributes(attrs, R.styleable.VideoChatRightActionView, 0, 0)
            .apply {
                try {
                    addFriendVisibility = getInt(0, View.GONE)
                    messageVisibility = getInt(1, View.GONE)
                    reportVisibility = getInt(2, View.GONE)
                } finally {
                    // Recycling in finally hands the TypedArray back to the framework even if a
                    // read throws.
                    recycle()
                }
            }

        // The fields are bound after the attributes are read, and each gets its value right away,
        // so the labels never show before their visibility is set.
        ivAddFriend = v.findViewById(R.id.tvAddFriend)
        ivMessage = v.findViewById(R.id.tvMessage)
        ivReport = v.findViewById(R.id.tvReport)

        ivAddFriend.visibility = addFriendVisibility
        ivMessage.visibility = messageVisibility
        ivReport.visibility = reportVisibility
    }
}
