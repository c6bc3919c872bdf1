/*
 * Each call reads index 2 of the shared list, so it sees later changes to the list and throws
 * IndexOutOfBoundsException if the list has fewer than three gifts.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftModel

internal class PopularGiftThird(private val popularGiftList: ArrayList<GiftModel>) : () -> GiftModel {
    override fun invoke(): GiftModel = popularGiftList[2]
}
