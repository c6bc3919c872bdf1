/*
 * Bottom sheet dialog configured through its Builder with a layout, a background colour resource,
 * click listeners keyed by view id, views to hide, and an optional dim amount. Construction
 * inflates the layout, wires the listeners and hides the listed views. show() applies the dim
 * first, then colours the container, forces the sheet fully expanded and fires an IAP analytics
 * event for three known layouts.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic

class AppBottomSheetDialog private constructor(
    context: Context,
    private val mLayoutId: Int,
    private val mBackgroundColor: Int,
    private val mListeners: HashMap<Int, View.OnClickListener>,
    private val mHideViewIds: ArrayList<Int>,
    private val mDimAmount: Float?
) : BottomSheetDialog(context) {

    class Builder(private val mContext: Context) {
        /**
         * Must be set before build, because the constructor inflates this id.
         */
        private var mLayoutId: Int = 0
        /**
         * Holds a colour resource id, not a colour value; show() resolves it with
         * ContextCompat.getColor.
         */
        private var mBackgroundColor: Int = android.R.color.transparent
        private val mListeners = HashMap<Int, View.OnClickListener>()
        private val mHideViewIds = arrayListOf<Int>()
        private var mDimAmount: Float? = null

        fun setLayout(layoutId: Int) = apply { mLayoutId = layoutId }
        fun setBackgroundColor(colorId: Int = android.R.color.transparent) =
            apply {
                mBackgroundColor = colorId
            }

        /**
         * A second listener for the same view id replaces the first.
         */
        fun addCallback(@IdRes resId: Int, listener: View.OnClickListener) =
            apply { mListeners[resId] = listener }

        fun addHideView(viewId: Int) = apply {
            mHideViewIds.add(viewId)
        }

        /**
         * Unlike the other setters, this returns Unit, so it cannot be chained and must be called
         * as a separate statement.
         */
        fun setDimAmount(dimAmount: Float) {
            mDimAmount = dimAmount
        }

        fun build() =
            AppBottomSheetDialog(mContext, mLayoutId, mBackgroundColor, mListeners, mHideViewIds, mDimAmount)
    }

    /**
     * Declared above init, so it is inflated before init uses it; Kotlin runs initializers in
     * declaration order.
     */
    val view: View? = layoutInflater.inflate(mLayoutId, null, false)

    init {
        setContentView(view!!)
        mListeners.forEach { (viewId, listener) ->
            view?.findViewById<View>(viewId)?.setOnClickListener(listener)
        }
        mHideViewIds.forEach { viewId ->
            view?.findViewById<View>(viewId)?.visibility = View.GONE
        }
    }
    override fun show() {
        // Applied before super.show so the window appears already dimmed.
        if (mDimAmount != null) {
            window?.setDimAmount(mDimAmount)
        }
        super.show()
        try {
            // Looked up after super.show, when the content view sits inside the sheet's
            // FrameLayout container.
            val parent = view?.parent as? FrameLayout
            parent?.setBackgroundColor(ContextCompat.getColor(context, mBackgroundColor))

            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).apply {
                    // Opens fully and skips the collapsed state, so dragging down hides the sheet
                    // instead of leaving it half open.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                }

            }
        } catch (e: Exception) {

        }
        // Layouts other than these three send no event.
        when (mLayoutId) {
            R.layout.dialog_gift_gallery -> IAPAnalytic.trackGiftStoreView()
            R.layout.dialog_coin_store -> IAPAnalytic.trackCoinStoreFromGiftStoreView()
            R.layout.dialog_soft_nodges_coin_offer -> IAPAnalytic.trackCoinPopupView()
        }
    }
}
