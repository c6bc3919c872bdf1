/*
 * Platinum version of the out-of-coin premium box with its own layout and five feature pages, all
 * in one pale yellow text color. The base class reads this list once in onCreateView and later
 * rewrites the coin page's text when update receives a monthly coin amount.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pririlin.moco360.R

class OutOfCoinPlatinumBoxView : OutOfCoinPremiumBoxView {
    companion object {
        /**
         * Applied to every entry and kept by update when it rebuilds the coin entry.
         */
        private val TEXT_COLOR = Color.parseColor("#fff8b4")
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_out_of_coin_platinum_box
    }

    override fun getPremiumItemInfoList(): ArrayList<PremiumItemInfo> {
        return arrayListOf(
            PremiumItemInfo(R.drawable.ic_platinum_pack_dlg_car, context.getString(R.string.premium_vip_property), TEXT_COLOR),
            PremiumItemInfo(R.drawable.ic_platinum_pack_dlg_crown, context.getString(R.string.premium_platunim_crown), TEXT_COLOR),
            PremiumItemInfo(R.drawable.ic_vip_pack_dlg_coin, "", TEXT_COLOR),
            PremiumItemInfo(R.drawable.ic_platinum_pack_dlg_region, context.getString(R.string.lb_regional_preferences), TEXT_COLOR),
            PremiumItemInfo(R.drawable.ic_platinum_pack_dlg_rear_camera, context.getString(R.string.premium_camera), TEXT_COLOR)
        )
    }

    /**
     * Must match the coin entry's index in the list above (third of five, so 2), because update
     * replaces that entry and that page.
     */
    override fun getCoinPremiumItemInfoPosition(): Int {
        return 2
    }
}
