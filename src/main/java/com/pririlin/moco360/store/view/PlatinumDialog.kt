/*
 * Configures the premium purchase dialog for the platinum tier. It supplies the platinum layout,
 * the platinum description string, five benefit rows and a PlatinumBoxItemView for each row. The
 * first row's description is the name of the entrance effect in shared app data whose id matches
 * the gift id of the platinum subscription's offer.
 */
package com.pririlin.moco360.store.view

import android.content.Context

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

class PlatinumDialog(
        context: Context,
        showBackButton: Boolean,
        onPurchase: (subscriptionProductModel: SubscriptionProductModel) -> Unit,
        onIgnoreProduct: (subscriptionProductModel: SubscriptionProductModel) -> Unit,
        mViewModel: BaseViewModel
) : PremiumDialog(context, showBackButton, onPurchase, onIgnoreProduct) {
    private val appShareData: AppShareData = mViewModel.appShareData

    override fun getLayout(): Int = R.layout.dialog_platinum
    override fun getDescription(): Int = R.string.lb_in_app_platinum_description

    /**
     * This falls back to an empty string when there is no platinum subscription, no offer or no
     * matching effect. It must stay declared after appShareData, because Kotlin initializes
     * properties in declaration order.
     */
    private val platinumOfferName = appShareData.entranceEffects.find { model ->
        model.id == appShareData.platinumSubs.let { it?.offer?.let { it.giftId } }
    }?.let { it.name } ?: ""

    /**
     * The row order matters: index 0 is the vehicle property, 1 the crown, 2 the coins, 3 regional
     * preferences and 4 the camera. Every row has an empty type, and the coin row also has an
     * empty title.
     */
    override val mPremiumItemInfoList = arrayListOf(
            PremiumItemInfo(
                    R.drawable.ic_platinum_pack_dlg_car,
                    context.getString(R.string.premium_vip_property),
                    "",
                    platinumOfferName),
            PremiumItemInfo(R.drawable.ic_platinum_pack_dlg_crown,
                    context.getString(R.string.premium_platunim_crown),
                    "",
                    context.getString(R.string.premium_platunim_crown_description)),
            PremiumItemInfo(
                    R.drawable.ic_vip_pack_dlg_coin,
                    "",
                    "",
                    context.getString(R.string.premium_get_number_of_coin_description)),
            PremiumItemInfo(
                    R.drawable.ic_platinum_pack_dlg_region,
                    context.getString(R.string.lb_regional_preferences),
                    "",
                    context.getString(R.string.premium_regional_preferences)),
            PremiumItemInfo(
                    R.drawable.ic_platinum_pack_dlg_rear_camera,
                    context.getString(R.string.premium_camera),
                    "",
                    context.getString(R.string.premium_camera_description))
    )


    override val subsType: Type get() = Type.PLATINUM

    /**
     * Each PremiumItemInfo field is copied into the builder, so a row shows exactly the icon,
     * title, type and description listed above.
     */
    override fun createItemView(context: Context, info: PremiumItemInfo): PremiumBoxItemView {
        return PlatinumBoxItemView.Builder(context)
                .icon { info.icon }
                .title { info.title }
                .type { info.type }
                .description { info.description }
                .build()
    }

    /**
     * This points at index 2, the coin row in mPremiumItemInfoList. Update it if rows are
     * reordered.
     */
    override val coinPremiumItemInfoPosition: Int get() = 2
}
