/*
 * Adapts a coin-package purchase callback. It takes a package type and a product, builds an
 * analytic payload tagged "Coins Packages Popup", and passes the purchase to the fragment's
 * onBuyProduct.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.view.mixin.SoftNodges
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import kotlin.jvm.internal.Lambda

internal class VideoChatFragmentCoinPackageLambda(
	private val userModel: UserModel?,
	private val fragment: VideoChatFragment,
	private val dimAmount: Float,
) : Lambda<Unit>(2), (SoftNodges.Type, OneTimeProductModel) -> Unit {
	/**
	 * The type argument is unused. opm must be an InAppProductModel, or the cast throws. A null
	 * userModel sends user id 0 to the payload.
	 */
	override fun invoke(type: SoftNodges.Type, opm: OneTimeProductModel) {
		val iapm = opm as InAppProductModel
		val analyticPayload: AnalyticPayload? =
			iapm.toAnalyticPayload(userModel?.id ?: 0L, "Coins Packages Popup")
		fragment.onBuyProduct(opm, analyticPayload)
	}
}
