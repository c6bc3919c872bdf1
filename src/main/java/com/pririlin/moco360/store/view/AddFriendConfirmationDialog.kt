/*
 * SHOWS A PRODUCT'S IMAGE AND A MESSAGE, AND ACTS WHEN ITS SWIPE BUTTON IS SWIPED. ON THE SWIPE IT
 * COMPARES THE STORED USER'S COIN BALANCE WITH THE PRODUCT PRICE. IF THE BALANCE COVERS THE PRICE,
 * IT PASSES THE PRODUCT TO THE ADD CALLBACK AND CLOSES. OTHERWISE IT CALLS THE OUT-OF-COIN
 * CALLBACK. THE "NOT NOW" TEXT ONLY DISMISSES.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.view.View

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.SwipeButtonDialog
import com.pririlin.moco360.main.discover.model.InternalProductModel
import kotlinx.android.synthetic.main.dialog_add_friend_confirmation.*

class AddFriendConfirmationDialog(
        context: Context,
        private val mProduct: InternalProductModel,
        private val mMessage: String,
        private val mAppSharedPref: AppSharedPreference,
        private val mOnAddFriend: (InternalProductModel) -> Unit,
        private val onShowOutOfCoinDialog: () -> Unit
): SwipeButtonDialog(context) {
    override fun initView() {
        super.initView()
        ImageUtils.loadImage(ivProductImage, mProduct.imageUrl, DiskCacheStrategy.AUTOMATIC, R.drawable.ic_broken_image_gray_24dp)
        tvInfo?.text = mMessage

        // APPLY HTML STRING TO THE TEXT VIEW
        StringUtils.applyHtmlToTextView(tvContinueForFree, context.getString(R.string.lb_not_now))

        tvContinueForFree?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * ABSTRACTION FOR THE GENERATED SWIPE BUTTON VIEW
     */
    override fun getSwipeButton(): View = sbPurchase

    override fun onSwipeButtonActive() {
        // A MISSING USER OR BALANCE COUNTS AS ZERO COINS. AN EQUAL BALANCE IS ENOUGH: A BALANCE OF
        // 50 AGAINST A PRICE OF 50 PASSES, WHILE 49 DOES NOT.
        if((mAppSharedPref.userModel?.coinAmount ?: 0L) >= mProduct.price) {
            mOnAddFriend.invoke(mProduct)

            // DISMISSES ONLY AFTER THE CALLBACK HAS RECEIVED THE PRODUCT.
            dismiss()
        } else {
            // THE DIALOG IS NOT DISMISSED ON THIS PATH, SO IT STAYS OPEN BEHIND WHATEVER THE
            // CALLBACK SHOWS.
            onShowOutOfCoinDialog.invoke()
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_add_friend_confirmation
    }
}
