/*
 * Shows one gift milestone as a clickable image. A tap locks the view behind a progress spinner
 * and passes the view, its model and its last-flag to a callback, then waits for the caller to
 * report the outcome. setMilestone must run before a tap does anything: it stores the model, the
 * flag and the callback, restores the main image and starts loading the thumbnail.
 * reachedMilestone ends the cycle: on success it swaps in the done image with a scale-up
 * animation, otherwise it unlocks the view for another try.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.discover.model.GiftMilestoneModel

class GiftMilestoneView : BaseView, View.OnClickListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var ivMain: ImageView
    private lateinit var ivDone: ImageView
    private lateinit var pbLoading: ProgressBar
    private lateinit var mScaleUpAnim: Animation

    /**
     * Stays null until setMilestone passes a callback; while it is null, taps do nothing.
     */
    private var mOnMilestoneClick: ((
        view: GiftMilestoneView,
        model: GiftMilestoneModel,
        isLast: Boolean
    ) -> Unit)? = null

    var isLast: Boolean = false
        private set
    internal lateinit var mMilestoneModel: GiftMilestoneModel

    val giftMilestoneModel: GiftMilestoneModel
        get() = mMilestoneModel

    override fun getLayout(): Int {
        return R.layout.view_gift_milestone
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivMain = v.findViewById(R.id.ivMain)
        ivDone = v.findViewById(R.id.ivDone)
        pbLoading = v.findViewById(R.id.pbLoading)

        ivMain.setOnClickListener(this)

        // Loaded once per view and reused by every successful reachedMilestone; the 350 ms
        // duration overrides the resource's own duration.
        mScaleUpAnim = AnimationUtils
            .loadAnimation(context, R.anim.scale_up)
            .apply { duration = 350 }
        reset()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMain -> {
                // Before setMilestone runs, the lateinit model would throw if read. The other
                // checks keep a disabled view, or one with no callback, from locking itself.
                if (::mMilestoneModel.isInitialized && isEnabled && mOnMilestoneClick != null) {
                    // Locking shows the spinner and makes the image unclickable, so further taps
                    // cannot fire the callback until reachedMilestone(false) unlocks it.
                    lockView(true)
                    mOnMilestoneClick?.invoke(
                        this,
                        mMilestoneModel,
                        isLast
                    )
                }
            }
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        alpha = if (isEnabled) 1F else 0.5F
    }

    fun reset() {
        ivDone.visibility = View.INVISIBLE
        ivMain.visibility = View.VISIBLE
    }

    fun setMilestone(
        gift: GiftMilestoneModel,
        isLast: Boolean,
        onMilestoneClick: ((
            view: GiftMilestoneView,
            model: GiftMilestoneModel,
            isLast: Boolean
        ) -> Unit)? = null
    ) {
        mMilestoneModel = gift
        this.isLast = isLast
        mOnMilestoneClick = onMilestoneClick
        reset()
        updateGiftView(gift)
    }

    fun reachedMilestone(isSuccess: Boolean) {
        if (isSuccess) {
            ivMain.visibility = View.INVISIBLE
            ivDone.visibility = View.VISIBLE

            ivDone.startAnimation(mScaleUpAnim)

            // After success, the image stays unclickable; only the spinner is hidden.
            showHideProgressBar(false)
        } else {
            lockView(false)
        }
    }

    private fun lockView(isLocked: Boolean) {
        showHideProgressBar(isLocked)
        ivMain.isClickable = isLocked.not()
    }

    private fun updateGiftView(gift: GiftMilestoneModel) {
        ImageUtils.loadGiftImage(ivMain, gift.gift.giftThumbUrl, false)
    }

    private fun showHideProgressBar(isShowed: Boolean) {
        pbLoading.visibility = if (isShowed) View.VISIBLE else View.GONE
    }
}
