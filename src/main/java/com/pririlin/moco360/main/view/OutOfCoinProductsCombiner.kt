/*
 * Joins an optional subscription product and an optional one-time product into one list, skipping
 * absent ones, so the list holds zero, one or two items, subscription first.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.WrapperNullable
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import io.reactivex.functions.BiFunction

import java.util.ArrayList

internal object OutOfCoinProductsCombiner :
    BiFunction<WrapperNullable<SubscriptionProductModel>, WrapperNullable<OneTimeProductModel>, ArrayList<InAppProductModel>> {
    override fun apply(
        productSub: WrapperNullable<SubscriptionProductModel>,
        productOneTime: WrapperNullable<OneTimeProductModel>
    ): ArrayList<InAppProductModel> {
        val products = arrayListOf<InAppProductModel>()
        // Example: an absent subscription with a present one-time product gives a one-item list,
        // which the dialog consumer then rejects by size.
        if (productSub.value != null) {
            products.add(productSub.value)
        }

        if (productOneTime.value != null) {
            products.add(productOneTime.value)
        }

        return products
    }
}
