/*
 * Declares a bottom-sheet gift gallery that is shown with display flags, a price icon and colour,
 * a supplier of gift categories, and callbacks for opening the coin store and sending a gift.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import android.view.View
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.main.discover.model.GiftCategoryModel
import com.pririlin.moco360.main.discover.model.GiftModel

interface GiftGallery {

    val giftGalleryDialog: AppBottomSheetDialog?

    val giftGalleryHeight: Int

    fun showGiftGallery(
        context: Context,
        isFemale: Boolean,
        giftPriceIcon: Int,
        giftPriceTextColor: Int,
        showBuyCoinAction: Boolean,
        showSendAction: Boolean,
        data: () -> ArrayList<GiftCategoryModel>,
        onCoinStoreClick: (View) -> Unit,
        onSendGiftClick: (GiftModel, Int) -> Unit
    ): AppBottomSheetDialog
}
