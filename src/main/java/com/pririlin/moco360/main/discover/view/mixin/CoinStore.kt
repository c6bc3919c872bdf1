/*
 * Declares a bottom-sheet coin store that is shown with a coin amount and purchase callback,
 * filled with products, and queried for its dialog, height and cached data.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.store.model.OneTimeProductModel

interface CoinStore {

    val coinStoreDialog: AppBottomSheetDialog?

    val coinStoreHeight: Int

    val hasData: Boolean

    fun showCoinStore(
        context: Context,
        coinAmount: String,
        onPurchase: (OneTimeProductModel) -> Unit
    ): AppBottomSheetDialog

    fun setCoinStoreList(list: ArrayList<OneTimeProductModel>)
}
