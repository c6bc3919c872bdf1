/*
 * Callback that stores the received one-time product as the offer's coin package and then raises
 * the shared done flag.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel

import kotlin.jvm.internal.Ref

internal class ChooseOneTimeOfferCallback(
    private val chooseOneTimeOffer: OfferProductModel,
    private val isDone: Ref.BooleanRef
) : Function1<OneTimeProductModel?, Unit> {
    override fun invoke(oneTimeProduct: OneTimeProductModel?) {
        chooseOneTimeOffer.coinPackage = oneTimeProduct
        // The flag is raised even when the product is null, so a waiting caller is released either
        // way.
        isDone.element = true
    }
}
