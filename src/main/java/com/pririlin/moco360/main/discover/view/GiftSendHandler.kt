/*
 * Handles a tap on a soft nodges gift by first logging the reaction for either a discover call or
 * a private call, then checking the coin balance through the fragment. Without enough coins it
 * shows a toast and a coin offer dialog whose purchase callback starts buying the chosen product,
 * and returns false. With enough coins it sends one gift and shows a centred notification naming
 * the participant, returning true.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.mixin.SoftNodges
import com.pririlin.moco360.store.model.InAppProductModel

internal class GiftSendHandler(
    private val giftView: SoftNodgesGiftView,
    private val videoChatFragment: BaseVideoChatFragment
) : (GiftModel) -> Boolean {

    override fun invoke(gift: GiftModel): Boolean {
        if (videoChatFragment.mIsVideoChatFragment) {
            VCAnalytic.trackGiftNodgesReactInDiscover(gift.giftId, true)
        } else {
            VCAnalytic.trackGiftNodgesReactInPrivateCall(gift.giftId, true)
        }

        // The same flag picks the place label passed to the coin check.
        val placeForVerification = if (videoChatFragment.mIsVideoChatFragment) "Discover call" else "Private Call"

        if (videoChatFragment.isNotEnoughCoin(gift.priceInCoin, placeForVerification, "Gift - ${gift.giftName}")) {
            // With no gift offer loaded, returns true without any toast or dialog, the same result
            // as a successful send.
            val softNodgesGiftOffer = videoChatFragment.mViewModel.appShareData.softNodgesGiftOffer ?: return true
            val userModel = videoChatFragment.mViewModel.appSharedPref.userModel
            MessageUtils.showToast(giftView.context, videoChatFragment.getString(R.string.msg_you_do_not_enough_coin))

            videoChatFragment.showSoftNodgesCoinOffer(
                giftView.context,
                SoftNodges.Type.GIFT,
                videoChatFragment.getString(
                    R.string.msg_soft_nodges_dlg_top_description,
                    userModel?.getDisplayName() ?: ""
                ),
                softNodgesGiftOffer,
                { _, iapProduct ->
                    videoChatFragment.mBuyingIAPId = iapProduct.iapProductId
                    // The product id is stored on the fragment before buying, and analytics use
                    // user id 0 when no user is stored.
                    videoChatFragment.onBuyProduct(
                        iapProduct,
                        (iapProduct as InAppProductModel).toAnalyticPayload(userModel?.id ?: 0L, "Coins Packages Popup")
                    )
                },
                { }
            )

            // Callers receive false only in this branch.
            return false
        } else {
            videoChatFragment.sendGift(gift, 1, true)
            val giftSentView = SoftNodgesNotificationView(giftView.context)
            giftSentView.bind(
                R.drawable.ic_soft_nodges_gift_sent_gift_notification,
                videoChatFragment.getString(R.string.msg_soft_nodges_send_gift_notification, videoChatFragment.mParticipantName)
            )
            MessageUtils.showCenterToast(giftSentView, gravity = 119)
            return true
        }
    }
}
