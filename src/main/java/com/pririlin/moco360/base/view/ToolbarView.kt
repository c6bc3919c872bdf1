/*
 * A Toolbar that inflates view_toolbar into itself and sets up its back, logo, title, coin and
 * avatar views from XML attributes at construction. The profile, level and premium properties read
 * through to the inner UserAvatarView. They only work once initView has assigned uaUserAvatar. The
 * public setters later change the badge, the level text and the level progress on that avatar
 * view.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pririlin.moco360.R

class ToolbarView: Toolbar {
    /**
     * Both constructors reach initView, which assigns every lateinit field here. Reading one
     * before that throws.
     */
    lateinit var uaUserAvatar: UserAvatarView
    lateinit var ivBack: ImageView
    lateinit var ivLogo: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvCoinsNumber: TextView
    lateinit var ivCoins: ImageView

    /**
     * Not a stored field: each read fetches the view from the avatar.
     */
    val ivProfile: ImageView
        get() = uaUserAvatar.ivUserAvatar

    val ivProfileLevel: ImageView
        get() = uaUserAvatar.ivUserLevel

    val ivPremium: ImageView
        get() = uaUserAvatar.ivPremium


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet?) {
        val tarr = context.obtainStyledAttributes(
                attrs,
                R.styleable.ToolbarView, 0, 0
        )

        val imgProfile: Int
        val profileVisibility: Int
        val imgBack: Int
        val backVisibility: Int
        val imgCoins: Int
        val coinsVisibility: Int
        val coinsNumberVisibility: Int
        val logoVisibility: Int
        val titleContent: String?
        val titleVisibility: Int
        val pBarVisibility: Int

        // Indices into R.styleable.ToolbarView
        try {
            // A missing image resource gives -1, which keeps the image set in the layout. A
            // missing visibility gives 8, View.GONE.
            imgProfile = tarr.getResourceId(6, -1)
            profileVisibility = tarr.getInt(7, 8)

            imgBack = tarr.getResourceId(0, -1)
            backVisibility = tarr.getInt(1, 8)

            imgCoins = tarr.getResourceId(2, -1)
            coinsVisibility = tarr.getInt(3, 8)

            coinsNumberVisibility = tarr.getInt(4, 8)

            logoVisibility = tarr.getInt(5, 8)

            // An unset title gives null, and tvTitle.text is then set to null.
            titleContent = tarr.getString(9)

            titleVisibility = tarr.getInt(10, 8)

            // Unlike the other visibilities, this one defaults to 4, View.INVISIBLE.
            pBarVisibility = tarr.getInt(8, 4)

        } finally {
            // Calling recycle in finally releases the array even if a read throws.
            tarr.recycle()
        }


        // With attachToRoot true, the children are added to this toolbar and inflate returns the
        // toolbar itself. The lookups below therefore search this toolbar.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.view_toolbar, this, true)

        uaUserAvatar = view.findViewById(R.id.auUserAvatar)
        ivBack = view.findViewById(R.id.ivBack)
        ivLogo = view.findViewById(R.id.ivLogo)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvCoinsNumber = view.findViewById(R.id.tvCoinsNumber)
        ivCoins = view.findViewById(R.id.ivCoins)

        if (imgProfile != -1) {
            ivProfile.setImageResource(imgProfile)
        }

        ivProfile.visibility = profileVisibility

        // The level icon takes the profile visibility. The badge takes the same value, except that
        // 0 (VISIBLE) becomes GONE. For example, 4 gives INVISIBLE and 8 gives GONE.
        ivProfileLevel.visibility = profileVisibility

        // The premium badge stays hidden while the profile image is visible
        ivPremium.visibility = if (profileVisibility != View.VISIBLE) profileVisibility else View.GONE

        if (imgBack != -1) {
            ivBack.setImageResource(imgBack)
        }

        ivBack.visibility = backVisibility

        ivLogo.visibility = logoVisibility

        tvTitle.text = titleContent

        tvTitle.visibility = titleVisibility

        tvCoinsNumber.visibility = coinsNumberVisibility

        if (imgCoins != -1) {
            ivCoins.setImageResource(imgCoins)
        }
        ivCoins.visibility = coinsVisibility

        setUserLevelProgressVisibility(pBarVisibility)
    }

    /**
     * Returning false leaves each touch unconsumed, so it passes on to the parent view.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    fun setPremium(isPremium: Boolean) {
        // Non-premium uses INVISIBLE, which keeps the badge's space. This differs from the GONE
        // that construction can set.
        ivPremium.visibility = if (isPremium) View.VISIBLE else View.INVISIBLE
    }

    fun setUserLevel(level: Int) {
        // The level is converted to a string and inserted into the lb_lv format string.
        uaUserAvatar.tvLevel.text = context.getString(R.string.lb_lv, level.toString())
    }

    fun setUserLevelProgressVisibility(visibility: Int) {
        uaUserAvatar.pbUserLevelProgress.visibility = visibility
    }

    fun setUserLevelProgress(progress: Int) {
        // ProgressBar clamps values outside its min and max range.
        uaUserAvatar.pbUserLevelProgress.progress = progress
    }
}
