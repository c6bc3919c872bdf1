/*
 * Shows the out-of-coin offer dialog when a product list arrives, but only while the activity is
 * not finishing, no other dialog is showing, the user has at most 10 coins and exactly two
 * products are given. The shown dialog is stored in activity.mDialog and cleared on dismiss, so a
 * later list can show a new one.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import io.reactivex.functions.Consumer

import java.util.ArrayList

internal class OutOfCoinDialogConsumer(private val activity: MainActivity) :
    Consumer<ArrayList<InAppProductModel>> {

    override fun accept(products: java.util.ArrayList<InAppProductModel>?) {
        Logger.d("MainActivity -> OutOfCoin products are available: $products, size: ${products?.size}")
        if (!activity.isFinishing && (activity.mDialog == null || !activity.mDialog!!.isShowing)) {
            val userModel = activity.mViewModel.appSharedPref.userModel
            val coinAmount = userModel?.coinAmount ?: 0L

            // Example: 10 coins passes and 11 returns; a null list also returns, since its size is
            // null and not 2.
            if (products?.size != 2 || coinAmount > 10) {
                Logger.d("MainActivity -> productList size: ${products?.size}, coinAmount: $coinAmount")
                return
            }

            // The combiner puts the subscription first and the one-time product second; these
            // casts depend on that order.
            val sub = products[0] as SubscriptionProductModel
            val oneTime = products[1] as OneTimeProductModel

            val dialog = activity.createOutOfCoinDialog(
                userModel?.isPremium ?: false, sub, oneTime,
                userModel?.id
            )
            dialog?.let {
                it.show()
                it.setOnDismissListener { activity.mDialog = null }
            }

            activity.mDialog = dialog
        } else {
            Logger.d("MainActivity -> Another dialog is showing -> don't show OutOfCoinDialog")
        }
    }
}
