/*
 * Each call reads index 0 of the shared list, so it sees later changes to the list and throws
 * IndexOutOfBoundsException if the list is empty.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftModel

internal class PopularGiftFirst(private val popularGiftList: ArrayList<GiftModel>) : () -> GiftModel {
    override fun invoke(): GiftModel = popularGiftList[0]
}
