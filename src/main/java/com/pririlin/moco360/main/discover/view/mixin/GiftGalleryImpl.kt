/*
 * Shows a bottom-sheet gift picker that is built once and reused on later calls.
 * createGiftGalleryDialog inflates the sheet with no dimming and connects the buy-coin button and
 * the send view to the callbacks from the first call. Each showGiftGallery call then rebinds the
 * gallery to the current data, shows or hides the two actions, and shows the sheet if it is
 * hidden. The cached sheet in mGiftGalleryDialog also drives giftGalleryHeight.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import android.view.View
import android.widget.Button
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.main.discover.model.GiftCategoryModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.BaseVideoChatFragment
import com.pririlin.moco360.main.discover.view.GiftGalleryView
import com.pririlin.moco360.main.discover.view.GiftView
import com.pririlin.moco360.main.discover.view.SendGiftView

class GiftGalleryImpl : GiftGallery {
    private var mGiftGalleryDialog: AppBottomSheetDialog? = null

    override val giftGalleryDialog: AppBottomSheetDialog? get() = mGiftGalleryDialog

    /**
     * Returns 0 when no sheet has been built yet, when it is hidden, or when it has no view, so
     * callers always get a number.
     */
    override val giftGalleryHeight get() = if (mGiftGalleryDialog?.isShowing == true) mGiftGalleryDialog?.view?.height ?: 0 else 0

    override fun showGiftGallery(
        context: Context,
        isFemale: Boolean,
        giftPriceIcon: Int,
        giftPriceTextColor: Int,
        showBuyCoinAction: Boolean,
        showSendAction: Boolean,
        data:() -> ArrayList<GiftCategoryModel>,
        onCoinStoreClick: (View) -> Unit,
        onSendGiftClick: (GiftModel, Int) -> Unit
    ): AppBottomSheetDialog {
        // On a reused sheet, the click listeners still call the callbacks from the first call; the
        // onCoinStoreClick and onSendGiftClick passed now are not used.
        val giftGalleryDialog = mGiftGalleryDialog ?: createGiftGalleryDialog(context, onCoinStoreClick, onSendGiftClick)

        giftGalleryDialog.view?.findViewById<GiftGalleryView>(R.id.ggvGallery)?.bind(
            data,
            { 4 },
            { parent, _ -> BaseVideoChatFragment.GiftViewHolder(GiftView(parent.context)) },
            { _, item, holder, _ ->
                if (holder is BaseVideoChatFragment.GiftViewHolder && item is GiftModel) {
                    // The price shows gemsValue when isFemale is true and priceInCoin otherwise,
                    // with the icon and text color passed in.
                    holder.v.bind(item.giftThumbUrl, item.giftName, if (isFemale) item.gemsValue else item.priceInCoin, giftPriceIcon, giftPriceTextColor)
                }
            },
            { _, _, _, _ ->

            }
        )

        giftGalleryDialog.view?.findViewById<Button>(R.id.btnBuyCoin)?.visibility = if (showBuyCoinAction) View.VISIBLE else View.GONE
        giftGalleryDialog.view?.findViewById<SendGiftView>(R.id.sgSendGift)?.visibility = if (showSendAction) View.VISIBLE else View.GONE

        // Showing only when hidden means repeat calls just refresh the content of a sheet that is
        // already open.
        if (!giftGalleryDialog.isShowing) {
            giftGalleryDialog.show()
        }

        // Caching here makes every later call take the reuse branch above.
        mGiftGalleryDialog = giftGalleryDialog
        return giftGalleryDialog
    }

    private fun createGiftGalleryDialog(
        context: Context,
        onCoinStoreClick: (View) -> Unit,
        onSendGiftClick: (GiftModel, Int) -> Unit
    ): AppBottomSheetDialog {
        val giftGalleryDialog = AppBottomSheetDialog.Builder(context).apply {
            setLayout(R.layout.dialog_gift_gallery)
            // A dim amount of 0 leaves the screen behind the sheet undimmed.
            setDimAmount(0F)
        }.build()

        val ggvGallery = giftGalleryDialog.view?.findViewById<GiftGalleryView>(R.id.ggvGallery)

        giftGalleryDialog.view?.findViewById<Button>(R.id.btnBuyCoin)?.setOnClickListener {
            onCoinStoreClick(it)
        }

        // The selection is read at click time, so the gift sent is whatever is highlighted when
        // the user taps send.
        giftGalleryDialog.view?.findViewById<SendGiftView>(R.id.sgSendGift)?.onSendClick { _, quantity ->
            val selectedGift = ggvGallery?.selectedGiftItem
            // If nothing is selected, or the item is not a GiftModel, the tap does nothing.
            if (selectedGift is GiftModel) {
                onSendGiftClick(selectedGift, quantity)
            }
        }

        return giftGalleryDialog
    }
}
