/*
 * Callback for the purchase check on the platinum product. If the user has not bought it, the
 * platinum offer becomes the chosen offer in the shared reference. Either way, the shared done
 * flag is raised.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.main.model.OfferProductModel

import kotlin.jvm.internal.Ref

internal class PlatinumOfferPurchaseCallback(
    private val iapPlatinumId: String,
    private val choosePlatinumOffer: Ref.ObjectRef<Any?>,
    private val platinumOffer: OfferProductModel,
    private val isDone: Ref.BooleanRef
) : Function1<Boolean, Unit> {
    override fun invoke(hasPurchase: Boolean) {
        Logger.d("InAppProductViewModel -> the user has bought product $iapPlatinumId -> $hasPurchase")
        // When the user has already bought the product, the reference keeps its previous value.
        if (!hasPurchase)
            choosePlatinumOffer.element = platinumOffer
        isDone.element = true
    }
}
