/*
 * Handles a View click by dismissing the given AppBottomSheetDialog, then passing the stored type
 * and OneTimeProductModel to onPurchaseClick.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.view.View
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.store.model.OneTimeProductModel
import kotlin.jvm.internal.Lambda

internal class ShowSessionTimerCoinOfferLambda(
    private val topMessage: String,
    private val opm: OneTimeProductModel,
    private val dialog: AppBottomSheetDialog,
    private val onPurchaseClick: (SoftNodges.Type, OneTimeProductModel) -> Unit,
    private val type: SoftNodges.Type
) : Lambda<Unit>(1), (View) -> Unit {
    /**
     * The clicked view is not read; dismissal is requested before the purchase callback runs.
     */
    override fun invoke(view: View) {
        dialog.dismiss()
        onPurchaseClick(type, opm)
    }
}
