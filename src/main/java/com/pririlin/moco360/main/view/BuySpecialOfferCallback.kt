/*
 * Serves as a purchase callback for one-time products that does nothing with the purchase.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.store.model.OneTimeProductModel

internal object BuySpecialOfferCallback : ((OneTimeProductModel) -> Unit) {
    // The purchased product is ignored
    override fun invoke(product: OneTimeProductModel) {
    }
}
