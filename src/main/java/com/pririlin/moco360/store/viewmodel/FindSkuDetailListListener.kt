/*
 * Handles a Play Billing SKU details reply by matching each returned sku to a product in
 * mapProduct, storing its SkuDetails there, and reporting all matches. On an OK reply the shared
 * productList is cleared and refilled in reply order. onResult is called once.
 */
package com.pririlin.moco360.store.viewmodel

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.store.model.InAppProductModel

import java.util.ArrayList
import java.util.HashMap

internal class FindSkuDetailListListener(
    private val productList: ArrayList<InAppProductModel>,
    private val mapProduct: HashMap<String, Any?>,
    private val onResult: (ArrayList<InAppProductModel>) -> Unit
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                productList.clear()
                skuDetailsList?.forEach { skuDetails ->
                    val productModel = mapProduct[skuDetails.sku] as InAppProductModel?
                    productModel?.skuDetails = skuDetails
                    if (productModel != null) {
                        productList.add(productModel)
                    }
                }
                if (productList.isNotEmpty()) {
                    // This hands over the shared productList itself, so a later clear of it also
                    // empties what the receiver holds.
                    onResult(productList)
                    return
                }
            }
        }
        // On a non-OK code, or when no sku matched, the receiver gets a fresh empty list; a non-OK
        // code leaves productList as it was.
        onResult(arrayListOf())
    }
}
