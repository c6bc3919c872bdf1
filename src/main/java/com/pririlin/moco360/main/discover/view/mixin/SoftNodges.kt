/*
 * Declares two nudge dialogs: a property offer and a coin offer. The property offer is built from
 * a sequence-image animation, a display name, a discount, a coin-balance supplier and an
 * entrance-effect gift. Each dialog has members to show it, check whether it is showing, and
 * dismiss it.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.store.model.OneTimeProductModel

interface SoftNodges {
    /**
     * The Type given to showSoftNodgesCoinOffer is passed back unchanged in onPurchaseClick,
     * together with the product.
     */
    enum class Type {
        GIFT,
        PROPERTY
    }

    fun showSoftNodgesProperty(
        context: Context,
        sequenceImageAnimData: VideoChatAnimManagerView.SequenceImageAnimData,
        displayName: String,
        discount: Int,
        userCoinAmount:() -> Long,
        entranceEffect: GiftModel,
        onBuy:() -> Unit,
        onShowCoinOffer:() -> Unit,
        onDismiss:() -> Unit,
        onCancel:() -> Unit
    )

    fun isSoftNodgesPropertyDialogShowing(): Boolean

    fun dismissSoftNodgesPropertyDialog()

    fun isCoinOfferDialogShowing(): Boolean

    fun showSoftNodgesCoinOffer(
        context: Context,
        type: Type,
        topMessage: String,
        opm: OneTimeProductModel,
        onPurchaseClick: (Type, OneTimeProductModel) -> Unit,
        onDismiss: () -> Unit
    )

    fun dismissCoinOfferDialog()
}
