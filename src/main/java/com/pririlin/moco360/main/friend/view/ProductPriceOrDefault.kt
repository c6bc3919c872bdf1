/*
 * Provides the product's price as an Int, or 80 when the product or its price is null.
 */
package com.pririlin.moco360.main.friend.view

import com.pririlin.moco360.main.discover.model.InternalProductModel

internal class ProductPriceOrDefault(
    private val product: InternalProductModel?
) : () -> Int {
    override fun invoke(): Int = product?.price?.toInt() ?: 80
}
