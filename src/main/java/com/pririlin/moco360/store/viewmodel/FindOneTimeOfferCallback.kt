/*
 * Forwards the received one-time product, null included, unchanged to the supplied onResult
 * function.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.store.model.OneTimeProductModel

internal class FindOneTimeOfferCallback(
    private val onResult: (OneTimeProductModel?) -> Unit
) : Function1<OneTimeProductModel?, Unit> {
    override fun invoke(oneTimeProduct: OneTimeProductModel?) {
        onResult(oneTimeProduct)
    }
}
