/*
 * Gift predicate that keeps gifts priced strictly below the given coin amount whose id is not the
 * user's entrance effect id.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.main.discover.model.GiftModel

private class AffordableGiftFilter(
    private val softNodgesCoinOffer: Int,
    private val userModel: UserModel
) : (GiftModel) -> Boolean {

    override fun invoke(giftModel: GiftModel): Boolean =
        giftModel.priceInCoin < softNodgesCoinOffer && giftModel.id != userModel.entranceEffectId
}
