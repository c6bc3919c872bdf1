/*
 * Comparator for Triples holding a GiftModel first, ordering by coin price descending, so a
 * 50-coin gift sorts before a 20-coin one.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftModel

class GiftPriceComparator<T> : Comparator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int = (b as Triple<GiftModel, *, *>).first.priceInCoin.compareTo(
        (a as Triple<GiftModel, *, *>).first.priceInCoin
    )
}
