/*
 * Callback for the purchase check on the VIP product. If the user has not bought it, the VIP offer
 * becomes the chosen offer in the shared reference. Either way, the shared done flag is raised.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.main.model.OfferProductModel

import kotlin.jvm.internal.Ref

internal class VipOfferPurchaseCallback(
    private val iapVipId: String,
    private val chooseVipOffer: Ref.ObjectRef<Any?>,
    private val vipOffer: OfferProductModel,
    private val isDone: Ref.BooleanRef
) : Function1<Boolean, Unit> {
    override fun invoke(hasPurchase: Boolean) {
        Logger.d("InAppProductViewModel -> the user has bought product $iapVipId -> $hasPurchase")
        // When the product was already bought, the reference keeps its previous value.
        if (!hasPurchase)
            chooseVipOffer.element = vipOffer
        isDone.element = true
    }
}
