/*
 * Shows a subscription offer as an auto-scrolling pager of feature pages above price labels.
 * onCreateView finds the views and stores getPremiumItemInfoList in mPremiumItemInfoList, which
 * the pager reads for both its page count and each page's content. update fills the price labels
 * and writes the monthly coin amount into the coin entry, so it depends on onCreateView having run
 * first. Subclasses supply the layout, the feature list and the coin entry's index.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.ViewPagerIndicator
import com.pririlin.moco360.store.model.SubscriptionProductModel

open class OutOfCoinPremiumBoxView : BaseView {
    lateinit var lnPremiumInfo: LinearLayout

    lateinit var vpPremiumPager: ViewPagerIndicator

    lateinit var tvDisplayPrice: TextView

    lateinit var tvOriginalPrice: TextView

    lateinit var tvFirstMonthOffer: TextView

    /**
     * Filled once in onCreateView; update replaces only the entry at
     * getCoinPremiumItemInfoPosition.
     */
    private lateinit var mPremiumItemInfoList: ArrayList<PremiumItemInfo>

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_out_of_coin_premium_box
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        lnPremiumInfo = v.findViewById(R.id.lnPremiumInfo)
        vpPremiumPager = v.findViewById(R.id.vpPremiumPager)
        tvDisplayPrice = v.findViewById(R.id.tvDisplayPrice)
        tvOriginalPrice = v.findViewById(R.id.tvOriginalPrice)
        tvFirstMonthOffer = v.findViewById(R.id.tvFirstMonthOffer)

        mPremiumItemInfoList = getPremiumItemInfoList()

        // Both lambdas read the shared list rather than a copy, so pages built after update show
        // the replaced coin text.
        vpPremiumPager.bindingView({
            mPremiumItemInfoList.size
        }, { position ->
            val premiumItemInfo = mPremiumItemInfoList[position]
            PremiumSimpleItemView.Builder(vpPremiumPager.context)
                .icon { premiumItemInfo.icon }
                .type { premiumItemInfo.type }
                .textColor { premiumItemInfo.textColor }
                .build()
        }, false)
        vpPremiumPager.autoPlay(true) {
            2000L
        }
        // A tap on any page becomes a click on the whole box, so a click listener set on this view
        // also handles pager taps.
        vpPremiumPager.onItemClick {
            performClick()
        }
    }

    protected open fun getPremiumItemInfoList(): ArrayList<PremiumItemInfo> {
        return arrayListOf(
            PremiumItemInfo(R.drawable.ic_vip_pack_dlg_coin, ""),
            PremiumItemInfo(R.drawable.ic_vip_pack_dlg_crown, context.getString(R.string.premium_vip_crown)),
            PremiumItemInfo(R.drawable.ic_vip_pack_dlg_region, context.getString(R.string.lb_regional_preferences)),
            PremiumItemInfo(R.drawable.ic_vip_pack_dlg_rear_camera, context.getString(R.string.premium_camera))
        )
    }

    /**
     * Index of the coin entry in getPremiumItemInfoList; it is 0 here because the coin item comes
     * first.
     */
    protected open fun getCoinPremiumItemInfoPosition(): Int {
        return 0
    }

    fun update(spm: SubscriptionProductModel) {
        // With an introductory price, the intro price is the main figure, and the regular price
        // with savePercent and the first-month label appear beneath it. Without one, the original
        // price is GONE while the first-month label is INVISIBLE and keeps its space.
        if (spm.hasIntroductoryPrice()) {
            tvDisplayPrice.text = spm.introductoryPrice()
            tvOriginalPrice.visibility = View.VISIBLE
            // A null display price is passed on as an empty string.
            tvOriginalPrice.text = StringUtils.buildOriginalSaleOffPriceString(spm.displayPrice() ?: "", spm.savePercent)
            tvFirstMonthOffer.visibility = View.VISIBLE
        } else {
            tvDisplayPrice.text = spm.displayPrice()
            tvOriginalPrice.visibility = View.GONE
            tvFirstMonthOffer.visibility = View.INVISIBLE
        }

        val freeCoin = spm.freeCoinPerMonth
        // Zero or a negative amount leaves the coin entry's empty text unchanged.
        if (freeCoin > 0) {
            // Show the monthly coin amount on the coin item, keeping its text color
            val index = getCoinPremiumItemInfoPosition()
            val type = context.getString(R.string.premium_number_of_coins, freeCoin)
            val premiumItemInfo = mPremiumItemInfoList[index]
            mPremiumItemInfoList[index] = PremiumItemInfo(R.drawable.ic_vip_pack_dlg_coin, type, premiumItemInfo.textColor)
            // If that page is missing or is not a PremiumSimpleItemView, only the list entry
            // changes.
            val premiumSimpleItemView = vpPremiumPager.getPageAt(index) as? PremiumSimpleItemView
            premiumSimpleItemView?.type({ type }, premiumItemInfo.textColor)
        }
    }

    /**
     * textColor defaults to white, which the base list relies on since it passes no color.
     */
    protected class PremiumItemInfo(val icon: Int, val type: String, val textColor: Int = Color.WHITE)
}
