/*
 * Shows a user avatar with a level badge whose sizes come from styled XML attributes, each with a
 * dp fallback. onCreateView reads four pixel dimensions and recycles the attribute array. It then
 * binds five child views from the passed view and writes the sizes into their layout params and
 * text size. getLayout and getRoot give BaseView its layout resource and itself as root.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.DeviceUtils

class UserAvatarView : BaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup =
        this

    lateinit var ivUserAvatar: ImageView
    lateinit var ivUserLevel: ImageView
    lateinit var tvLevel: TextView
    lateinit var pbUserLevelProgress: ProgressBarWithPercent
    lateinit var ivPremium: ImageView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        var userAvatarSize = 0
        var levelBackgroundSize = 0
        var levelSize = 0
        var levelMarginBottom = 0
        val a = context.obtainStyledAttributes(attrs, R.styleable.UserAvatarView, 0, 0)
        try {
            // Indices 0 to 3 are positions in the UserAvatarView styleable array. An absent
            // attribute takes its fallback, for example an avatar size of 30dp converted to whole
            // pixels.
            userAvatarSize = a.getDimensionPixelSize(
                0,
                DeviceUtils.dpToPxInt(context, 30f),
            )
            levelBackgroundSize = a.getDimensionPixelSize(
                1,
                DeviceUtils.dpToPxInt(context, 56f),
            )
            levelMarginBottom = a.getDimensionPixelSize(
                2,
                DeviceUtils.dpToPxInt(context, 3f),
            )
            levelSize = a.getDimensionPixelSize(
                3,
                DeviceUtils.dpToPxInt(context, 6f),
            )
        } finally {
            a.recycle()
        }
        ivUserAvatar = v.findViewById(R.id.ivUserAvatar)
        ivUserLevel = v.findViewById(R.id.ivUserLevel)
        tvLevel = v.findViewById(R.id.tvLevel)
        pbUserLevelProgress = v.findViewById(R.id.pbUserLevelProgress)
        ivPremium = v.findViewById(R.id.ivPremium)

        // Update Avatar Size
        ivUserAvatar.layoutParams.width = userAvatarSize
        // The layout params are edited in place, so the new size applies when the avatar is next
        // measured.
        ivUserAvatar.layoutParams.height = userAvatarSize

        // Update Level Background Size
        ivUserLevel.layoutParams.width = levelBackgroundSize
        ivUserLevel.layoutParams.height = levelBackgroundSize

        // Update Level Size
        tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelSize.toFloat())

        // Update Level Margin Bottom
        if (tvLevel.layoutParams is ConstraintLayout.LayoutParams) {
            (tvLevel.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                levelMarginBottom
        }
    }

    override fun getLayout(): Int =
        R.layout.view_user_avatar
}
