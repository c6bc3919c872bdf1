/*
 * Renders one gift item (image, name, and price with its icon and color) as a clickable, focusable
 * tile whose background comes from a selector. A repeating scale animation pulses the image while
 * it is selected. bind resets that animation each time the view gets new data, so a reused view
 * starts at full size and pulses only if its image is selected.
 */
package com.pririlin.moco360.main.discover.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView

class GiftView : BaseView {
    private val mLock = Object()

    private lateinit var ivGiftImage: ImageView
    private lateinit var tvGiftName: TextView
    private lateinit var tvGiftPrice: TextView
    internal lateinit var mScaleDown: Animator

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_gift_item
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvGiftName = v.findViewById(R.id.tvGiftName)
        tvGiftPrice = v.findViewById(R.id.tvGiftPrice)

        isClickable = true
        isFocusable = true

        setBackgroundResource(R.drawable.selector_gift_item)

        // Scales the image down to 80% and back, 800 ms each way, repeating until it is paused.
        mScaleDown = ObjectAnimator.ofPropertyValuesHolder(
            ivGiftImage,
            PropertyValuesHolder.ofFloat("scaleX", 0.8f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f)
        ).apply {
            duration = 800
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    fun bind(
        imageUrl: String,
        giftName: String,
        giftPrice: Int,
        giftPriceIcon: Int,
        giftPriceTextColor: Int
    ) {
        // Reset mScaleDown anim
        if (mScaleDown.isRunning) {
            mScaleDown.pause()
        }
        ivGiftImage.scaleX = 1.0f
        ivGiftImage.scaleY = 1.0f
        // Posted so the selected check runs on a later pass of the main thread, after the rest of
        // bind. A paused animator resumes rather than starting over.
        ivGiftImage.post {
            if (ivGiftImage.isSelected) {
                if (mScaleDown.isPaused) {
                    mScaleDown.resume()
                } else {
                    mScaleDown.start()
                }
            }
        }

        // Bind image
        ImageUtils.loadGiftImage(ivGiftImage, imageUrl)

        // Title and price
        tvGiftName.text = giftName
        // The price is shown as a plain integer with no grouping; for example, 1500 becomes
        // "1500".
        tvGiftPrice.text = giftPrice.toString()

        // Price color
        tvGiftPrice.setTextColor(giftPriceTextColor)

        // Price icon
        tvGiftPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, giftPriceIcon, 0)
    }
}
