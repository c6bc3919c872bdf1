/*
 * Callback that attaches the received subscription to whatever offer the shared object reference
 * currently holds, then raises the shared done flag.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import kotlin.jvm.internal.Ref

internal class ChoosePlatinumSubscriptionCallback(
    private val choosePlatinumOffer: Ref.ObjectRef<Any?>,
    private val isDone: Ref.BooleanRef
) : Function1<SubscriptionProductModel?, Unit> {
    /**
     * The reference is typed Any?, so it must hold null or an OfferProductModel; any other value
     * makes the cast throw. When it is null nothing is attached, but the flag is still set.
     */
    override fun invoke(platinumSubs: SubscriptionProductModel?) {
        (choosePlatinumOffer.element as OfferProductModel?)?.subscription = platinumSubs
        isDone.element = true
    }
}
