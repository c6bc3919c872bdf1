/*
 * Handles a Play Billing SKU details reply by looking up each returned sku in mapProduct, storing
 * the SkuDetails on the matching product, and reporting the first match. On an OK reply the shared
 * productList is cleared and refilled with the matches. onResult is called once, with null when
 * the code is not OK or nothing matched.
 */
package com.pririlin.moco360.store.viewmodel

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.store.model.InAppProductModel

import java.util.ArrayList
import java.util.HashMap

internal class FindFirstSkuDetailListener(
    private val productList: ArrayList<InAppProductModel>,
    private val mapProduct: HashMap<String, Any?>,
    private val onResult: (InAppProductModel?) -> Unit
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                productList.clear()
                skuDetailsList?.forEach { skuDetails ->
                    val productModel = mapProduct[skuDetails.sku] as InAppProductModel?
                    productModel?.skuDetails = skuDetails
                    // SKUs missing from the map are skipped. Map values must be null or
                    // InAppProductModel, or the cast throws.
                    if (productModel != null) {
                        productList.add(productModel)
                    }
                }
                if (productList.isNotEmpty()) {
                    // "First" follows the order of the billing reply, not the order of mapProduct.
                    onResult(productList[0])
                    return
                }
            }
        }
        onResult(null)
    }
}
