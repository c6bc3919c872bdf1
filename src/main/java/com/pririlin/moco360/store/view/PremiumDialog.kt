/*
 * A subscription purchase popup whose layout, description text, feature list, analytics type and
 * coin slot can be changed by subclasses through the open members. onCreate inflates the layout,
 * makes the window transparent and fills a paging indicator with one item view per entry in
 * mPremiumItemInfoList. setSubscriptionProductModel must be called after the dialog has been
 * created (by show() or create()), or its !! lookups throw. It wires the purchase button to
 * mOnPurchase, then dismiss, sends cancels to mOnIgnoreProduct and puts the price into the
 * description.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.isVisible

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.view.ViewPagerIndicator
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.store.model.SubscriptionProductModel

open class PremiumDialog(
    context: Context,
    private val mShowBackButton: Boolean,
    private val mOnPurchase: (SubscriptionProductModel) -> Unit,
    private val mOnIgnoreProduct: (SubscriptionProductModel) -> Unit
) : AppCompatDialog(context) {

    protected enum class Type { PREMIUM, PLATINUM }

    protected class PremiumItemInfo(
        @DrawableRes val icon: Int,
        val title: String,
        val type: String,
        val description: String
    )

    /**
     * Mutable so setSubscriptionProductModel can swap the coin entry in place; that entry starts
     * with an empty title until a positive coin count arrives.
     */
    protected open val mPremiumItemInfoList = arrayListOf(
        PremiumItemInfo(R.drawable.ic_vip_pack_dlg_coin, "", "", context.getString(R.string.premium_get_number_of_coin_description)),
        PremiumItemInfo(R.drawable.ic_vip_pack_dlg_crown, context.getString(R.string.premium_vip_crown), "", context.getString(R.string.premium_vip_crown_description)),
        PremiumItemInfo(R.drawable.ic_vip_pack_dlg_region, context.getString(R.string.lb_regional_preferences), "", context.getString(R.string.premium_regional_preferences)),
        PremiumItemInfo(R.drawable.ic_vip_pack_dlg_rear_camera, context.getString(R.string.premium_camera), "", context.getString(R.string.premium_camera_description))
    )

    @LayoutRes
    protected open fun getLayout(): Int {
        return R.layout.dialog_premium
    }

    protected open fun getDescription(): Int {
        return R.string.lb_in_app_premium_description
    }

    protected open val subsType: Type = Type.PREMIUM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayout())
        makeTransparentWindow()

        setCancelable(true)

        initView()
    }

    override fun show() {
        super.show()
        // The when covers both Type values, so every show() logs exactly one view event.
        when(subsType) {
            Type.PREMIUM -> IAPAnalytic.trackVipPopupView()
            Type.PLATINUM -> IAPAnalytic.trackPlatinumPopupView()
        }
    }

    protected open fun createItemView(context: Context, info: PremiumItemInfo): PremiumBoxItemView {
        return PremiumBoxItemView.Builder(context)
            .icon { info.icon }
            .title { info.title }
            .type { info.type }
            .description { info.description }
            .build()
    }

    private fun initView() {
        findViewById<ViewPagerIndicator>(R.id.vpPremiumPager)?.apply {
            // Both lambdas read the list when called rather than taking a snapshot, so size and
            // entries reflect any replacement made before the pager asks for them.
            bindingView({ mPremiumItemInfoList.size }, { position ->
                val info = mPremiumItemInfoList[position]
                createItemView(context, info)
            })
            autoPlay(duration = { 2_000L })
        }

        findViewById<ImageView>(R.id.ivBack)?.apply {
            // Dismissing through this button, like the purchase path, does not fire the cancel
            // listener, so mOnIgnoreProduct is not called here.
            isVisible = mShowBackButton
            setOnClickListener {
                dismiss()
            }
        }
    }

    fun setSubscriptionProductModel(spm: SubscriptionProductModel) {
        // Throws if the content view is not set yet or the layout lacks btnPurchaseInfo; the
        // button stays hidden until a product is supplied.
        findViewById<PremiumPurchaseButtonView>(R.id.btnPurchaseInfo)!!.apply {
            updateInfo(spm) {
                mOnPurchase.invoke(spm)
                dismiss()
            }
            isVisible = true
        }

        // Fires only on a real cancel (back press or outside touch, allowed by
        // setCancelable(true)); calling this method again replaces the listener, so the last
        // product wins.
        setOnCancelListener {
            mOnIgnoreProduct.invoke(spm)
        }

        findViewById<TextView>(R.id.tvDescription)!!.apply {
            // The description resource must accept one format argument; the introductory price is
            // used when present, otherwise the regular display price.
            text = String.format(
                this@PremiumDialog.context.getString(getDescription()),
                if (spm.hasIntroductoryPrice()) {
                    spm.introductoryPrice()
                } else {
                    spm.displayPrice()
                }
            )
        }

        // Show the monthly free coin amount on the coin item
        spm.freeCoinPerMonth.takeIf {
            // Zero or negative counts keep the placeholder entry; with 30, the entry at
            // coinPremiumItemInfoPosition (0 by default) gets a title formatted with "30".
            it > 0
        }?.let { coin ->
            mPremiumItemInfoList[coinPremiumItemInfoPosition] = PremiumItemInfo(
                R.drawable.ic_vip_pack_dlg_coin,
                context.getString(R.string.premium_get_number_of_coin, coin.toString()),
                "",
                context.getString(R.string.premium_get_number_of_coin_description)
            )
        }

    }

    /**
     * Subclasses that reorder the list override this; an index outside the list makes the coin
     * replacement throw.
     */
    protected open val coinPremiumItemInfoPosition: Int
        get() = 0
}
