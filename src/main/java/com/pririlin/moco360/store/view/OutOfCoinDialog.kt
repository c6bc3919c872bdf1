/*
 * Shows an out-of-coin popup that offers one coin pack and one subscription under a horizontal
 * strip of girl images. initView picks the platinum box or the premium box from the subscription.
 * It wires the boxes so a tap flips mIsPremiumSelected and runs doAnimation, and the purchase
 * button buys whichever product is selected. Products the user passes over go to mOnIgnoreProduct,
 * both on purchase and on cancel. Only mScaleUp reports to this dialog as its listener, so
 * resetBoxes runs each time a scale-up starts.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.content.DialogInterface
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
import com.pririlin.moco360.base.view.HtmlTextView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.store.model.GirlImageRandomer
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

class OutOfCoinDialog(
    context: Context,
    private val mIsPremiumUser: Boolean,
    private val mOnTime: OneTimeProductModel,
    private val mSubs: SubscriptionProductModel,
    private val mOnPurchase: (InAppProductModel) -> Unit,
    private val mOnIgnoreProduct: (List<InAppProductModel>) -> Unit
) : AppCompatDialog(context), Animation.AnimationListener {

    /**
     * Built once, on first access; initView copies it into a new ArrayList for the adapter.
     */
    private val mGirlList: List<String> by lazy {
        GirlImageRandomer.createRandomGirlList()
    }
    /**
     * Set to whichever subscription box initView shows, the platinum one included, so that
     * doAnimation has a single target.
     */
    private var vAnimVipBox: OutOfCoinPremiumBoxView? = null
    private var vAnimCoinBox: OutOfCoinOneTimeBoxView? = null
    /**
     * Starts false, so the purchase button buys mOnTime until a subscription box is tapped.
     */
    private var mIsPremiumSelected = false
    /**
     * fillAfter keeps each box at the end state of its animation after the animation finishes.
     */
    private val mScaleUp: Animation =
        AnimationUtils.loadAnimation(context, R.anim.alpha_scale_up).also {
            it.setAnimationListener(this)
            it.fillAfter = true
        }
    private val mScaleDown: Animation =
        AnimationUtils.loadAnimation(context, R.anim.alpha_scale_down).also {
            it.fillAfter = true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_out_of_coin)
        makeTransparentWindow()
        setCancelable(true)
        initView()
    }

    /**
     * The popup view is tracked on every call to show, after the window is shown.
     */
    override fun show() {
        super.show()
        IAPAnalytic.trackOutOfCoinPopupView()
    }

    private fun initView() {
        // Decides both which subscription box is visible and which description string is used.
        val isPlatinumUser = mSubs.isPlatinum()
        findViewById<TextView?>(R.id.tvTitle)?.apply {
            text = context.getString(R.string.lb_sr_out_of_coin)
            textSize = 24f
        }
        findViewById<RecyclerView?>(R.id.rvGirl)?.apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = GirlImageAdapter(context, ArrayList(mGirlList))
            setHasFixedSize(true)
        }
        findViewById<HtmlTextView?>(R.id.tvDescription)?.apply {
            text = if (isPlatinumUser) {
                this@OutOfCoinDialog.context.getString(R.string.lb_these_girl_are_waiting_for_you_platinum)
            } else {
                this@OutOfCoinDialog.context.getString(R.string.lb_these_girl_are_waiting_for_you_vip)
            }
        }
        findViewById<Button?>(R.id.btnPurchase)?.apply {
            setOnClickListener {
                when {
                    mIsPremiumSelected -> {
                        mOnPurchase.invoke(mSubs)
                    }
                    else -> {
                        mOnPurchase.invoke(mOnTime)
                    }
                }
                // Non-premium users report the product they did not choose; for example, buying
                // the subscription reports listOf(mOnTime). Premium users report nothing here.
                if (!mIsPremiumUser) {
                    mOnIgnoreProduct.invoke(
                        listOf(
                            if (mIsPremiumSelected) {
                                mOnTime
                            } else {
                                mSubs
                            }
                        )
                    )
                }
                // Dismissing does not trigger the cancel listener, so ignored products are not
                // reported a second time.
                dismiss()
            }
        }
        when (isPlatinumUser) {
            true -> {
                findViewById<OutOfCoinPlatinumBoxView?>(R.id.pbPlatinumBox)?.also { vPlatinum ->
                    vPlatinum.visibility = View.VISIBLE
                    vPlatinum.update(mSubs)
                    vPlatinum.setOnClickListener {
                        // Only a change of selection animates; tapping the box that is already
                        // selected does nothing.
                        when {
                            !mIsPremiumSelected -> {
                                mIsPremiumSelected = true
                                doAnimation(mIsPremiumSelected)
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    }
                    // Premium users never see the subscription box, so the only thing they can buy
                    // here is the coin pack.
                    vPlatinum.visibility = if (mIsPremiumUser) View.GONE else View.VISIBLE
                }
                findViewById<OutOfCoinPremiumBoxView?>(R.id.pbPremiumBox)?.apply {
                    visibility = View.GONE
                }
                // The box shown becomes the target of doAnimation; the premium path does the same
                // below.
                vAnimVipBox = findViewById<OutOfCoinPlatinumBoxView?>(R.id.pbPlatinumBox)
            }
            else -> {
                findViewById<OutOfCoinPlatinumBoxView?>(R.id.pbPlatinumBox)?.apply {
                    visibility = View.GONE
                }
                findViewById<OutOfCoinPremiumBoxView?>(R.id.pbPremiumBox)?.also { vPremium ->
                    vPremium.visibility = View.VISIBLE
                    vPremium.update(mSubs)
                    vPremium.setOnClickListener {
                        when {
                            !mIsPremiumSelected -> {
                                mIsPremiumSelected = true
                                doAnimation(mIsPremiumSelected)
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    }
                    vPremium.visibility = if (mIsPremiumUser) View.GONE else View.VISIBLE
                }
                vAnimVipBox = findViewById<OutOfCoinPremiumBoxView?>(R.id.pbPremiumBox)
            }
        }
        findViewById<OutOfCoinOneTimeBoxView?>(R.id.otbOneTimeBox)?.also { vOneTime ->
            vOneTime.update(mOnTime)
            // Tapping the coin box moves the selection back from the subscription box.
            vOneTime.setOnClickListener {
                when {
                    mIsPremiumSelected -> {
                        mIsPremiumSelected = false
                        doAnimation(mIsPremiumSelected)
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
        vAnimCoinBox = findViewById(R.id.otbOneTimeBox)

        // Cancelling, for example with the back key since the dialog is cancelable, reports every
        // offered product as ignored, or only the coin pack for premium users.
        setOnCancelListener {
            when {
                mIsPremiumUser -> {
                    mOnIgnoreProduct.invoke(listOf(mOnTime))
                }
                else -> {
                    mOnIgnoreProduct.invoke(listOf(mOnTime, mSubs))
                }
            }
        }
    }

    /**
     * Scales up the newly selected box and scales down the other. Only the coin box also changes
     * its border through select; the subscription box gets no select call.
     */
    private fun doAnimation(isSelected: Boolean) {
        when {
            isSelected -> {
                vAnimVipBox?.apply {
                    startAnimation(mScaleUp)
                }
                vAnimCoinBox?.apply {
                    startAnimation(mScaleDown)
                    select(false)
                }
            }
            else -> {
                vAnimVipBox?.apply {
                    startAnimation(mScaleDown)
                }
                vAnimCoinBox?.apply {
                    startAnimation(mScaleUp)
                    select(true)
                }
            }
        }
    }

    /**
     * Resets scale and alpha on both box views to 1 so they start each animation at full size and
     * full opacity.
     */
    private fun resetBoxes() {
        vAnimVipBox?.apply {
            scaleX = 1f
            scaleY = 1f
            alpha = 1f
        }
        vAnimCoinBox?.apply {
            scaleX = 1f
            scaleY = 1f
            alpha = 1f
        }
    }

    override fun onAnimationStart(animation: Animation?) {
        resetBoxes()
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Do Nothing Here
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // Do Nothing Here
    }
}
