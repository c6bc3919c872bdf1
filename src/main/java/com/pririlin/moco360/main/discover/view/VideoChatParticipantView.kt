/*
 * Shows one video chat participant: a title, a subtitle and a UserAvatarView, whose inner image
 * views are exposed through getters. onCreateView reads one styleable attribute that sets the
 * visibility of the avatar's level progress bar. It then binds the children. setUserLevel writes a
 * formatted level label into the avatar.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.UserAvatarView

class VideoChatParticipantView : BaseView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var uaUserAvatar: UserAvatarView

    /**
     * These getters read uaUserAvatar on every access, so they throw if used before onCreateView
     * assigns it.
     */
    val ivAvatar: ImageView
        get() = uaUserAvatar.ivUserAvatar
    val ivProfileLevel: ImageView
        get() = uaUserAvatar.ivUserLevel
    val ivPremium: ImageView
        get() = uaUserAvatar.ivPremium

    override fun getLayout(): Int {
        return R.layout.view_video_chat_participant
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // When the attribute is not set in XML, getInt returns this GONE default, so the progress
        // bar stays hidden.
        var pbUserLevelProgressVisibility = View.GONE
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.VideoChatParticipantView, 0, 0)
        try {
            // First attribute of the styleable: visibility of the level progress bar
            pbUserLevelProgressVisibility =
                typedArray.getInt(0, View.GONE)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            typedArray.recycle()
        }
        tvTitle = v.findViewById(R.id.tvTitle)
        tvSubTitle = v.findViewById(R.id.tvSubTitle)
        uaUserAvatar = v.findViewById(R.id.uaUserAvatar)
        // This must come after uaUserAvatar is bound, because the stored visibility is applied to
        // its child.
        uaUserAvatar.pbUserLevelProgress.visibility = pbUserLevelProgressVisibility
    }

    fun setUserLevel(level: Int) {
        // The level is passed as a String, so for example level 7 fills the lb_lv format argument
        // with "7".
        uaUserAvatar.tvLevel.text = context.getString(R.string.lb_lv, level.toString())
    }
}
