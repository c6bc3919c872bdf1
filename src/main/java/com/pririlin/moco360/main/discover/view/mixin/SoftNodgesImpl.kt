/*
 * Shows two bottom-sheet dialogs: a coin offer and a discounted entrance-effect offer. Each open
 * dialog is held in its own field, so the show methods can return early instead of stacking a
 * second copy. Each field is set when its dialog is built and set back to null by the dismiss
 * listener, which then runs the caller's onDismiss. The property dialog's take-it button either
 * completes the purchase or hands over to the caller through onShowCoinOffer, which can open the
 * coin offer dialog.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.FlexibleTextView
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.view.CoinPurchaseButtonView

class SoftNodgesImpl: SoftNodges {
    /**
     * Non-null only between build and dismiss. The showing checks and dismiss calls rely on this
     * and do nothing when it is null.
     */
    private var mCoinOfferDialog: AppBottomSheetDialog? = null
    private var mSoftNodgesPropertyDialog: AppBottomSheetDialog? = null
    override fun isCoinOfferDialogShowing(): Boolean {
        return mCoinOfferDialog?.isShowing == true
    }

    override fun dismissCoinOfferDialog() {
        mCoinOfferDialog?.dismiss()
    }

    override fun isSoftNodgesPropertyDialogShowing(): Boolean {
        return mSoftNodgesPropertyDialog?.isShowing == true
    }

    override fun dismissSoftNodgesPropertyDialog() {
        mSoftNodgesPropertyDialog?.dismiss()
    }

    override fun showSoftNodgesCoinOffer(
        context: Context,
        type: SoftNodges.Type,
        topMessage: String,
        opm: OneTimeProductModel,
        onPurchaseClick: (SoftNodges.Type, OneTimeProductModel) -> Unit,
        onDismiss: () -> Unit,
    ) {
        // A second call while the offer is open is ignored, so callbacks from an earlier call stay
        // in effect.
        if(isCoinOfferDialogShowing()) return
        val builder = AppBottomSheetDialog.Builder(context)
        builder.setLayout(R.layout.dialog_soft_nodges_coin_offer)
        // No dimming behind the sheet.
        builder.setDimAmount(0F)
        mCoinOfferDialog = builder.build()
        mCoinOfferDialog?.view?.apply {
            findViewById<FlexibleTextView>(R.id.tvTopDescription)?.text = topMessage
            findViewById<ImageView>(R.id.ivMain)?.let {
                ImageUtils.loadImage(it, opm.getSoftNodgesImageUrl())
            }
            // The purchase button closes the offer before reporting the click, passing back the
            // same type and product given to this call.
            findViewById<CoinPurchaseButtonView>(R.id.mpb)?.bind(opm) {
                mCoinOfferDialog?.dismiss()
                onPurchaseClick(type, opm)
            }
        }
        mCoinOfferDialog?.apply {
            setOnDismissListener {
                // Clearing the reference first lets a later show call build a new dialog.
                mCoinOfferDialog = null
                onDismiss()
            }
            show()
        }
    }

    override fun showSoftNodgesProperty(
        context: Context,
        sequenceImageAnimData: VideoChatAnimManagerView.SequenceImageAnimData,
        displayName: String,
        discount: Int,
        userCoinAmount: () -> Long,
        entranceEffect: GiftModel,
        onBuy: () -> Unit,
        onShowCoinOffer: () -> Unit,
        onDismiss: () -> Unit,
        onCancel: () -> Unit,
    ) {
        if(isSoftNodgesPropertyDialogShowing()) return
        val builder = AppBottomSheetDialog.Builder(context)
        builder.setLayout(R.layout.view_soft_nodge_property)
        builder.setBackgroundColor(android.R.color.transparent)
        mSoftNodgesPropertyDialog = builder.build()
        mSoftNodgesPropertyDialog?.view?.apply {
            val tv = findViewById<TextView>(R.id.tvContent)
            tv?.text = context.resources.getString(R.string.msg_have_you_enjoyed_the_car_ride, displayName, entranceEffect.name)
            // One visibility value drives the discount label, its badge and the struck-through
            // original price, so all three appear only when discount is positive.
            val pd = if (discount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvPropertyDiscount)?.apply {
                text = context.resources.getString(R.string.lb_number_discount_off, discount)
                visibility = pd
            }
            findViewById<ImageView>(R.id.ivPropertyDiscount)?.visibility = pd
            ImageUtils.loadImage(findViewById(R.id.ivPropertyImage), entranceEffect.giftThumbUrl)
            findViewById<TextView>(R.id.tvPropertyName)?.text = entranceEffect.name
            // Price before the discount, shown struck through
            val expectedPrice = entranceEffect.priceInCoin * 100 / (100 - discount)
            // Integer math truncates. A price of 80 with a 20 discount gives 8000 / 80 = 100, and
            // a price of 90 with a 25 discount gives 9000 / 75 = 120.
            val spanStrPrice = expectedPrice.toString()
            val spannableStringBuilder = SpannableStringBuilder(spanStrPrice)
            // The strikethrough covers the whole number.
            spannableStringBuilder.setSpan(
                StrikethroughSpan(),
                0, spanStrPrice.length,
                0
            )
            findViewById<TextView>(R.id.tvPropertyPrice)?.apply {
                text = spannableStringBuilder
                visibility = pd
            }
            findViewById<TextView>(R.id.tvPropertyPriceDiscount)?.text =
                entranceEffect.priceInCoin.toString()
            findViewById<TextView>(R.id.btnTakeIt)?.setOnClickListener {
                // The balance lambda is read on each click, so the check uses the current amount.
                // When coins are short, the property dialog stays open and the caller is asked to
                // show the coin offer.
                if (userCoinAmount() >= entranceEffect.priceInCoin) {
                    onBuy()
                    dismissSoftNodgesPropertyDialog()
                }
                else onShowCoinOffer()
            }

        }
        mSoftNodgesPropertyDialog?.apply {
            setOnDismissListener {
                // Resets the field so the showing check reports false and a later call can open
                // the dialog again.
                mSoftNodgesPropertyDialog = null
                onDismiss()
            }
            // Cancel, from back or an outside touch, is reported separately from dismiss, so
            // callers can tell a declined offer from any close.
            setOnCancelListener {
                onCancel()
            }
            show()
        }
    }
}
