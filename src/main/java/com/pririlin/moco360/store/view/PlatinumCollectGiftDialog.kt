/*
 * Shows a full-screen, transparent-window dialog for a platinum gift. It presents the gift's name
 * and thumbnail, the offer duration in days, the user's avatar and level, and the monthly free
 * coins. onCreate sets up the window and content, then initView binds every view from the three
 * constructor models. Tapping the background or the collect-all button dismisses the dialog.
 * Tapping the preview plays the gift's downloaded frame animation, with optional audio, in the
 * overlay manager view.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.UserAvatarView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.store.model.SubscriptionProductModel

class PlatinumCollectGiftDialog(context: Context,
                                private val mGiftModel: GiftModel,
                                private val mUserModel: UserModel,
                                private val mPlatinum: SubscriptionProductModel
) : AppCompatDialog(context,
        android.R.style.Theme_Light_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_platinum_collect_gift)
        makeTransparentWindow()

        setCancelable(true)

        initView()
    }

    private fun initView() {
        // The duration text is set only when the subscription has an offer; otherwise the label
        // keeps its layout text.
        mPlatinum.offer?.let { offer ->
            val view = findViewById<TextView>(R.id.tvVipPropertyDuration)
            view?.text = context.resources.getString(R.string.lb_number_of_days, offer.duration)
        }

        findViewById<TextView>(R.id.tvVipPropertiesName)?.let { view ->
            view.text = mGiftModel.name
        }

        with(findViewById<ImageView>(R.id.ivVipPropertyImage)) {
            ImageUtils.loadImage(this, mGiftModel.giftThumbUrl)
        }
        findViewById<View>(R.id.vTransparentBackground)?.setOnClickListener { dismiss() }
        // Consumes clicks so they don't reach the dismissing background
        findViewById<LinearLayout>(R.id.lnContainer)?.setOnClickListener {
        }

        findViewById<ImageView>(R.id.ivVipPropertyPreview)?.setOnClickListener {
            // Preview taps do nothing for gifts that are not animated.
            if (mGiftModel.isAnim) {
                val animPaths = mGiftModel.isAnim.let {
                    AnimDownloadManager.getAnimPathsById(context, mGiftModel.id.toString(), mGiftModel.extension.animFrames)
                }

                // The audio path is looked up only for gifts that have audio; otherwise null is
                // passed to the animation data.
                val audioUrl = if (mGiftModel.hasAudio) {
                    AnimDownloadManager.getAnimAudioById(context, mGiftModel.id.toString())
                } else {
                    null
                }

                // If no frame paths are found for the gift, the tap returns without changing the
                // overlay.
                if (animPaths.isNullOrEmpty()) {
                    return@setOnClickListener
                }

                // The overlay is made clickable and focusable while the animation plays, so it
                // takes the taps during that time.
                findViewById<VideoChatAnimManagerView>(R.id.amAnimManager)?.let { view ->
                    view.isClickable = true
                    view.isFocusable = true

                    view.add(
                        VideoChatAnimManagerView.SequenceImageAnimData(
                            animPaths,
                            mGiftModel.extension.animWidth,
                            mGiftModel.extension.animHeight,
                            mGiftModel.extension.animDurationPerFrame,
                            mGiftModel.extension.isFullScreen,
                            false, audioUrl, "", mGiftModel.giftThumbUrl
                        )
                    )

                    // The flags are reset after per-frame duration times frame count, in
                    // milliseconds. For example, 50 per frame and 20 frames gives 1000 ms.
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            view.isClickable = false
                            view.isFocusable = false
                        }
                    }, mGiftModel.extension.animDurationPerFrame * mGiftModel.extension.animFrames)
                }
            }
        }

        (findViewById<UserAvatarView>(R.id.auUserAvatar))?.let { view ->
            ImageUtils.loadCircleImage(view.ivUserAvatar, mUserModel.avatarUrl)
            ImageUtils.loadImage(view.ivUserLevel, mUserModel.extension.image)

            view.tvLevel.text = view.context?.getString(R.string.lb_lv, mUserModel.extension.level.toString())
            // The premium badge and level progress bar are hidden in this dialog; only the avatar,
            // level icon and level text are shown.
            view.ivPremium.visibility = View.GONE
            view.pbUserLevelProgress.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvCoins)?.let { view ->
            view.text = context.getString(R.string.lb_number_of_coins, mPlatinum.freeCoinPerMonth.toString())
        }

        findViewById<TextView>(R.id.tvCollectAll)?.setOnClickListener { dismiss() }
    }
}
