/*
 * Shows a membership popup that lets the user pick between two subscription products and reports
 * the outcome through the constructor callbacks. onCreate sets up the window and calls initView,
 * which marks one box as selected from remote config and wires the box clicks, the purchase button
 * and the cancel listener. Box clicks swap which box is scaled up, and they keep
 * mIsPlatinumSelected as the single record of the choice. Purchase reports the selected product as
 * bought and the other as ignored, while cancelling reports both as ignored.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.view.HtmlTextView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.store.model.GirlImageRandomer
import com.pririlin.moco360.store.model.SubscriptionProductModel

class MembershipDialog(
    context: Context,
    //Data
    private val mVipSubs: SubscriptionProductModel,
    private val mPlatinumSubs: SubscriptionProductModel,
    //Callback
    private val mOnPurchase: (SubscriptionProductModel) -> Unit,
    private val mOnIgnoreProduct: (List<SubscriptionProductModel>) -> Unit,
    private val mOpenPlatinumDialog: (MembershipDialog, SubscriptionProductModel) -> Unit,
    private val mOpenPremiumDialog: (MembershipDialog, SubscriptionProductModel) -> Unit
) : AppCompatDialog(context), Animation.AnimationListener {

    /**
     * Runs the first time the dialog is shown, after construction, so the animation fields below
     * are already loaded when initView uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_membership)
        this.makeTransparentWindow()
        setCancelable(true)
        initView()
    }

    override fun show() {
        super.show()
        // Tracked after super.show on every call, so showing the same instance twice records two
        // views.
        IAPAnalytic.trackMultiSubsPopupView()
    }

    private fun initView() {
        // default selection comes from remote config
        if (RemoteConfig.membershipSubscriptionDefaultSelectionIndex == 0) {
            findViewById<MembershipPlatinumBoxView>(R.id.pbPlatinumBox)?.run {
                scaleX = 1.0f
                scaleY = 1.0f
                alpha = 1.0f
            }
            mIsPlatinumSelected = true
        } else {
            findViewById<MembershipPremiumBoxView>(R.id.pbPremiumBox)?.run {
                scaleX = 1.0f
                scaleY = 1.0f
                alpha = 1.0f
            }
            mIsPlatinumSelected = false
        }
        findViewById<TextView>(R.id.tvTitle)?.run {
            text = context.getString(R.string.lb_membership)
            textSize = 24f
        }
        //girl list
        findViewById<RecyclerView>(R.id.rvGirl)?.run {
            visibility = View.VISIBLE
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The list is copied into a new ArrayList, and mGirlList is computed once per dialog
            // instance.
            adapter = GirlImageAdapter(context, ArrayList(mGirlList))
            setHasFixedSize(true)
        }
        findViewById<HtmlTextView>(R.id.tvDescription)?.run {
            text = this@MembershipDialog.context.getString(R.string.lb_these_girl_are_waiting_for_you_membership)
        }
        //purchase
        findViewById<Button>(R.id.btnPurchase)?.setOnClickListener {
            // If platinum is selected, mOnPurchase gets mPlatinumSubs and mOnIgnoreProduct gets
            // listOf(mVipSubs); otherwise the two are swapped.
            mOnPurchase(if (mIsPlatinumSelected) mPlatinumSubs else mVipSubs)
            mOnIgnoreProduct(listOf(if (mIsPlatinumSelected) mVipSubs else mPlatinumSubs))
            // dismiss does not fire the cancel listener, so the purchased product is never also
            // reported as ignored.
            dismiss()
        }

        findViewById<MembershipPlatinumBoxView>(R.id.pbPlatinumBox)?.run {
            update(mPlatinumSubs)
            setOnClickListener {
                // Tapping the already-selected box does nothing, so the scale animations are not
                // replayed.
                if (mIsPlatinumSelected.not()) {
                    startAnimation(mScaleUp)
                    this@MembershipDialog.findViewById<MembershipPremiumBoxView>(R.id.pbPremiumBox)?.run {
                        startAnimation(
                            mScaleDown
                        )
                    }
                    mIsPlatinumSelected = true
                }
            }
            // Opens the detail dialog and passes this dialog, so the receiver can act on it.
            onSeeDetailClick {
                mOpenPlatinumDialog(this@MembershipDialog, mPlatinumSubs)
            }
        }
        findViewById<MembershipPremiumBoxView>(R.id.pbPremiumBox)?.run {
            update(mVipSubs)
            setOnClickListener {
                if (mIsPlatinumSelected) {
                    startAnimation(mScaleUp)
                    this@MembershipDialog.findViewById<MembershipPlatinumBoxView>(R.id.pbPlatinumBox)?.run {
                        startAnimation(
                            mScaleDown
                        )
                    }
                    mIsPlatinumSelected = false
                }
            }
            onSeeDetailClick {
                mOpenPremiumDialog(this@MembershipDialog, mVipSubs)
            }
        }

        // Fires on back press, an outside touch or cancel, and reports both products as ignored.
        setOnCancelListener { mOnIgnoreProduct(listOf(mVipSubs, mPlatinumSubs)) }
    }

    /**
     * mScaleUp is the only animation given this listener, so this reset runs each time a box is
     * selected. Both boxes are reset to full size and opacity so that only the animation
     * transforms decide how they look.
     */
    override fun onAnimationStart(animation: Animation?) {
        findViewById<MembershipPlatinumBoxView>(R.id.pbPlatinumBox)?.run {
            scaleX = 1.0f
            scaleY = 1.0f
            alpha = 1.0f
        }
        findViewById<MembershipPremiumBoxView>(R.id.pbPremiumBox)?.run {
            scaleX = 1.0f
            scaleY = 1.0f
            alpha = 1.0f
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    /**
     * fillAfter keeps the final transform after the animation ends, so the selected box stays
     * enlarged.
     */
    val mScaleUp: Animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale_up).apply {
        setAnimationListener(this@MembershipDialog)
        fillAfter = true
    }
    val mScaleDown: Animation =
        AnimationUtils.loadAnimation(context, R.anim.alpha_scale_down).apply {
            fillAfter = true
        }

    /**
     * True means mPlatinumSubs is selected. It is read by the purchase button and flipped only by
     * the two box click listeners.
     */
    internal var mIsPlatinumSelected = false
    private val mGirlList by lazy { GirlImageRandomer.createRandomGirlList() }
}
