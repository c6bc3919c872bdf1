/*
 * Base for video chat screens that starts an RTC client on the front camera when the activity is
 * created and puts camera switching behind a subscription check. Users who are neither premium nor
 * allowed free features get a membership dialog built from the VIP and platinum products in shared
 * data. From that dialog they can open the premium or platinum dialog, and cancelling either one
 * also closes the membership dialog. Each purchase is turned into an analytic payload tagged with
 * its popup name and the user id, then handed to onBuyProduct.
 */
package com.pririlin.moco360.base.view

import android.os.Bundle
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.InAppProductBaseActivity
import com.pririlin.moco360.store.view.MembershipDialog
import com.pririlin.moco360.store.view.PlatinumDialog
import com.pririlin.moco360.store.view.PremiumDialog
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

abstract class VideoChatBaseActivity<VM : InAppProductViewModel> constructor(vmClass: Class<VM>) :
    InAppProductBaseActivity<VM>(vmClass) {

    /**
     * Subclasses must have this ready before onCreate, because it is initialized there.
     */
    abstract val rtcClient: RtcClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both callbacks passed here are empty.
        rtcClient.initialize(Facing.FRONT, {}, {})
    }

    protected fun switchCamera() {
        val userModel = mViewModel.appSharedPref.userModel
        // If either product is missing, the method returns with no switch and no dialog, even for
        // premium users.
        val vipSubs = mViewModel.appShareData.vipSubs ?: return
        val platinumSubs = mViewModel.appShareData.platinumSubs ?: return

        // Switching the camera is a paid feature unless the user may use features for free
        if (userModel?.isPremium == true || userModel?.isUsedFeaturesFree == true) {
            rtcClient.switchCamera()
        } else {
            // Unlike the premium and platinum helpers, this one does not show the dialog itself.
            val dialog = showMembershipDialog(vipSubs, platinumSubs)
            dialog.show()
        }
    }

    protected fun showMembershipDialog(
        vip: SubscriptionProductModel,
        platinum: SubscriptionProductModel
    ): MembershipDialog {
        // A missing user or id is sent as 0 in every payload.
        val userId = mViewModel.appSharedPref.userModel?.id ?: 0L
        return MembershipDialog(this,
            vip,
            platinum,
            mOnPurchase = { buyProduct ->
                val payload =
                    (buyProduct as InAppProductModel).toAnalyticPayload(userId, "Membership Popup")
                onBuyProduct(buyProduct, payload)
            },
            mOnIgnoreProduct = {

            },
            mOpenPlatinumDialog = { parent, platinumSubs ->
                showPlatinumDialog(
                    platinumSubs,
                    userId,
                    isShowBackButton = true
                ).setOnCancelListener {
                    // Cancelling the platinum dialog also dismisses the membership dialog
                    // underneath it.
                    parent.dismiss()
                }
            },
            mOpenPremiumDialog = { parent, vipSubs ->
                showPremiumDialog(
                    vipSubs,
                    userId,
                    isShowBackButton = true
                ).setOnCancelListener {
                    parent.dismiss()
                }
            })
    }

    protected fun showPremiumDialog(
        subs: SubscriptionProductModel,
        userId: Long?,
        isShowBackButton: Boolean = false
    ): PremiumDialog {
        val dialog = PremiumDialog(this, isShowBackButton,
            mOnPurchase = { product ->
                val payload =
                    (product as InAppProductModel).toAnalyticPayload(userId ?: 0L, "VIP Popup")
                onBuyProduct(product, payload)
            },
            mOnIgnoreProduct = {

            }
        )
        dialog.show()
        // The product is set only after show(), so the dialog is already on screen when it gets
        // its data.
        dialog.setSubscriptionProductModel(subs)
        return dialog
    }

    protected fun showPlatinumDialog(
        subs: SubscriptionProductModel,
        userId: Long?,
        isShowBackButton: Boolean = false
    ): PlatinumDialog {
        // This dialog also receives the view model, which the premium dialog does not.
        val dialog = PlatinumDialog(
            this,
            isShowBackButton,
            onPurchase = { product ->
                val payload =
                    (product as InAppProductModel).toAnalyticPayload(userId ?: 0L, "Platinum Popup")
                onBuyProduct(product, payload)
            },
            onIgnoreProduct = {

            },
            mViewModel
        )
        dialog.show()
        dialog.setSubscriptionProductModel(subs)
        return dialog
    }
}
