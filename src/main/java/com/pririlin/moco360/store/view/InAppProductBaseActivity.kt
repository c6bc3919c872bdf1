/*
 * Base activity for store screens: it starts Google Play billing through the view model's billing
 * client, verifies each purchase that matches the product being bought, and reacts to verification
 * results. One-time and subscription purchases follow the same path. A flag is set while billing
 * runs and cleared on the callback, then a matching one-time offer is cleared and each matching
 * purchase is sent to singleVerify, which ends in a success toast or a handoff to
 * appVerifyProduct.add. Verified purchases can also arrive by an in-app broadcast, and both routes
 * end in the overridable onVerifyProductSuccessfullyReceiver hook. The receiver lives from
 * onCreate to onDestroy, and mDialog holds the dialog most recently shown here so it can be
 * dismissed on destroy.
 */
package com.pririlin.moco360.store.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.AppBillingClient
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.extention.toAnalyticFailed
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel
import java.util.ArrayList

/**
 * VM must be an InAppProductViewModel, because every purchase, verification and shared-data lookup
 * below goes through its billing client, verifier and shared preferences.
 */
abstract class InAppProductBaseActivity<VM : InAppProductViewModel>(vmClass: Class<VM>) : BaseViewModelActivity<VM>(vmClass) {

    /**
     * True from the launch of a billing flow until the listener reports a purchase or an error;
     * subclasses can read it.
     */
    protected var mIsBuyingProduct = false
    /**
     * Each dialog's dismiss listener resets this to null, so the isShowing check in the
     * subscription path only sees a dialog that is still open.
     */
    private var mDialog: AppCompatDialog? = null

    /**
     * Intent extra keys read by mVerifyProductSuccessfullyReceiver: the purchase JSON, its
     * signature, the SKU type and a platinum flag.
     */
    companion object {
        const val VERIFY_PURCHASE = "VERIFY_PURCHASE"
        const val VERIFY_SIGNATURE = "VERIFY_SIGNATURE"
        const val VERIFY_SKU_TYPE = "VERIFY_SKU_TYPE"
        const val IS_PLATINUM = "IS_PLATINUM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the observers are attached, and the receiver is registered
        // last.
        setContentView(getLayout())
        initViewModel()
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        registerVerifyProductSuccessfullyReceiver()
    }

    override fun onDestroy() {
        // The receiver is removed and any open dialog is dismissed before super.onDestroy, so
        // neither outlives the activity.
        unregisterVerifyProductSuccessfullyReceiver()
        mDialog?.dismiss()
        mDialog = null
        super.onDestroy()
    }

    protected abstract fun getLayout(): Int

    private fun initViewModel() {
        // The result is expected to be a Pair of (Int, String). The Int goes to minusCoinLocally
        // and a non-empty String is toasted. Values of other types are skipped, though the
        // progress bar is still dismissed.
        mViewModel.buyEntranceEffectObserver.observe(this) {
            dismissProgressBar()
            val pair = it.expectedData
            if (pair is Pair<*, *>) {
                val newCoin = pair.first
                if (newCoin is Int) {
                    mViewModel.appSharedPref.minusCoinLocally(newCoin)
                }

                val successMessage = pair.second
                if (successMessage is String && successMessage.isNotEmpty()) {
                    MessageUtils.showToast(this, successMessage)
                }
            }
        }

        mViewModel.apply {
            // Error path for buying an entrance effect: it always hides the progress bar started
            // in onBuyGift and toasts the error only when it is a non-empty String.
            showBuyEntranceEffectErrorObserver.observe(this@InAppProductBaseActivity) {
                dismissProgressBar()
                if (it is String && it.isNotEmpty()) {
                    MessageUtils.showToast(this@InAppProductBaseActivity, it)
                }
            }
        }
    }

    /**
     * Launches a one-time (INAPP) purchase. Subclasses may override it, and the type-dispatching
     * onBuyProduct reaches it for OneTimeProductModel.
     */
    protected open fun onBuyProduct(product: OneTimeProductModel, analyticPayload: AnalyticPayload?) {
        mIsBuyingProduct = true
        mViewModel.appBillingClient.buyProduct(this, product, object : AppBillingClient.OnAppBillingClientListener {
            override fun onOneTimeProductPurchased(product: OneTimeProductModel?, purchases: List<Purchase>) {
                mIsBuyingProduct = false
                onInAppProductPurchased(product)
                product?.let { oneTimeProduct ->
                    purchases.forEach { googlePurchase ->
                        val isPurchaseSuccess = googlePurchase.sku == oneTimeProduct.iapProductId
                        // Only purchases whose sku equals the product's IAP id are verified. For
                        // example, if the callback brings SKUs "a" and "b" for product "b", only
                        // the second is verified.
                        if (isPurchaseSuccess) {
                            showProgressBar()
                            // On success the hook is told with type INAPP, the progress bar hides
                            // and a toast is shown. On error the purchase is passed to
                            // appVerifyProduct.add with the same type and payload, and only the
                            // progress bar is hidden.
                            mViewModel.appVerifyProduct.singleVerify(
                                googlePurchase,
                                BillingClient.SkuType.INAPP,
                                analyticPayload,
                                oneTimeProduct.skuDetails,
                                onSuccess = {
                                    onVerifyProductSuccessfullyReceiver(googlePurchase, BillingClient.SkuType.INAPP)
                                    dismissProgressBar()
                                    showPurchaseSuccessMessage(analyticPayload)
                                },
                                onError = { _, _ ->
                                    mViewModel.appVerifyProduct.add(googlePurchase, BillingClient.SkuType.INAPP, analyticPayload)
                                    dismissProgressBar()
                                })
                        }
                    }
                }
            }

            override fun onSubscriptionProductPurchased(product: SubscriptionProductModel?, purchases: List<Purchase>) {

            }

            // The flag is cleared before the early return, so a purchase without an analytics
            // payload still ends the buying state. The failure is tracked only when both the
            // payload and skuDetails exist.
            override fun onPurchaseError(responseCode: Int) {
                mIsBuyingProduct = false
                if (analyticPayload == null) {
                    return
                }

                product.skuDetails?.let { skuDetails ->
                    val analyticsPayload = product.toAnalyticPayload(analyticPayload.userId, analyticPayload.purchaseFrom)
                    IAPAnalytic.trackPurchaseFailed(skuDetails.sku, skuDetails.toAnalyticFailed(analyticPayload.userId.toString(), skuDetails, analyticsPayload, responseCode, AppBillingClient.getResponseCodeAsString(responseCode)))
                }

            }
        })
    }

    /**
     * Chooses the overload by runtime type. A product that is neither one-time nor subscription is
     * ignored.
     */
    fun onBuyProduct(product: InAppProductModel, analyticPayload: AnalyticPayload?) {
        if (product is OneTimeProductModel) {
            onBuyProduct(product, analyticPayload)
        } else if (product is SubscriptionProductModel) {
            onBuyProduct(product, analyticPayload)
        }
    }

    /**
     * A premium user, or one with a valid subscription, gets the change-plan survey dialog instead
     * of a billing flow.
     */
    protected open fun onBuyProduct(product: SubscriptionProductModel, analyticPayload: AnalyticPayload?) {
        val userModel = mViewModel.appSharedPref.userModel
        if (userModel?.isPremium == true || mViewModel.hasValidSubscription()) {
            // Stops a second survey dialog from stacking on one that is still showing.
            if(mDialog?.isShowing == true) return
            // The survey address carries the stored API token and this device's id as query
            // parameters.
            val url =
                "https://survey.example/app/subscription-survey?token=${mViewModel.appSharedPref.apiToken}&device-id=${
                    DeviceUtils.getDeviceId(
                        this
                    )
                }"
            val dialog = SurveyChangePlanDialog(this, url)
            // The dismiss listener is attached before show so that mDialog is always cleared when
            // the dialog closes.
            dialog.setOnDismissListener {
                mDialog = null
            }

            dialog.show()
            mDialog = dialog
        } else {
            // Subscription billing mirrors the one-time path, but uses SkuType.SUBS for
            // verification, the hook and the handoff to add.
            mIsBuyingProduct = true
            mViewModel.appBillingClient.buyProduct(this, product, object : AppBillingClient.OnAppBillingClientListener {
                override fun onOneTimeProductPurchased(product: OneTimeProductModel?, purchases: List<Purchase>) {

                }

                override fun onSubscriptionProductPurchased(product: SubscriptionProductModel?, purchases: List<Purchase>) {
                    mIsBuyingProduct = false
                    onInAppProductPurchased(product)
                    product?.let { subsProduct ->
                        purchases.forEach { googlePurchase ->
                            val isPurchaseSuccess = googlePurchase.sku == subsProduct.iapProductId
                            if (isPurchaseSuccess) {
                                showProgressBar()
                                mViewModel.appVerifyProduct.singleVerify(
                                    googlePurchase,
                                    BillingClient.SkuType.SUBS,
                                    analyticPayload,
                                    subsProduct.skuDetails,
                                    onSuccess = {
                                        onVerifyProductSuccessfullyReceiver(googlePurchase, BillingClient.SkuType.SUBS)
                                        dismissProgressBar()
                                        showPurchaseSuccessMessage(analyticPayload)
                                    },
                                    onError = { _, _ ->
                                        mViewModel.appVerifyProduct.add(googlePurchase, BillingClient.SkuType.SUBS, analyticPayload)
                                        dismissProgressBar()
                                    })
                            }
                        }
                    }
                }

                override fun onPurchaseError(responseCode: Int) {
                    mIsBuyingProduct = false
                    if (analyticPayload == null) {
                        return
                    }

                    product.skuDetails?.let { skuDetails ->
                        val analyticsPayload = product.toAnalyticPayload(analyticPayload.userId, analyticPayload.purchaseFrom)
                        IAPAnalytic.trackPurchaseFailed(skuDetails.sku, skuDetails.toAnalyticFailed(analyticPayload.userId.toString(), skuDetails, analyticsPayload, responseCode, AppBillingClient.getResponseCodeAsString(responseCode)))
                    }

                }
            })
        }
    }

    /**
     * Clears the shared one-time offer when the purchased product's id equals the offer's
     * coin-package id. For a null product the right side is null and never matches the non-null
     * left side, so nothing is cleared.
     */
    protected open fun onInAppProductPurchased(product: InAppProductModel?) {
        // clear the one-time offer once its product has been purchased
        val iapProduct = mViewModel.appShareData.oneTimeOffer?.coinPackage?.iapProductId ?: ""
        if (iapProduct == product?.iapProductId) {
            mViewModel.appShareData.oneTimeOffer = null
        }
    }

    /**
     * Runs on the UI thread because it is called from verification callbacks. It uses the
     * payload's own message when non-empty and the generic string otherwise.
     */
    fun showPurchaseSuccessMessage(analyticPayload: AnalyticPayload?) {
        runOnUiThread {
            val successMessage = analyticPayload?.successMessage
            val toastMessage = if (!successMessage.isNullOrEmpty()) successMessage else getString(R.string.msg_purchase_successfully)
            MessageUtils.showToast(this, toastMessage)
        }
    }

    /**
     * Wraps one product in a single-item list so the lookup shares findFirstSkuDetail's path.
     */
    protected fun <T : InAppProductModel> findSkuDetail(subs: T, skuType: String, onResult: (T?) -> Unit) {
        findFirstSkuDetail(arrayListOf(subs), skuType, onResult)
    }

    protected fun <T : InAppProductModel> findFirstSkuDetail(productList: ArrayList<T>, skuType: String, onResult: (T?) -> Unit) {
        mViewModel.findFirstSkuDetail(productList, skuType, onResult)
    }

    /**
     * Forwards to the view model, which reports through onResult whether the given IAP id has been
     * bought.
     */
    protected fun hasBought(iap: String, onResult: (Boolean) -> Unit) {
        mViewModel.hasBought(iap, onResult)
    }

    protected fun findOneTimeOffer(onResult: (oneTimeProduct: OneTimeProductModel?) -> Unit) {
        mViewModel.findOneTimeOffer(onResult)
    }

    private fun registerVerifyProductSuccessfullyReceiver() {
        ContextCompat.registerReceiver(
            this,
            mVerifyProductSuccessfullyReceiver,
            IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_VERIFY_PRODUCT_SUCCESS")),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun unregisterVerifyProductSuccessfullyReceiver() {
        try {
            unregisterReceiver(mVerifyProductSuccessfullyReceiver)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Handles the in-app verification-success broadcast whose action is built by
     * StringUtils.formatReceiverAction.
     */
    private val mVerifyProductSuccessfullyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive while the activity is finishing are dropped, so no dialog or
            // hook runs on a closing screen.
            if (isFinishing) {
                return
            }
            val verifyPurchase = intent?.getStringExtra(VERIFY_PURCHASE)
            val verifySignature = intent?.getStringExtra(VERIFY_SIGNATURE)
            val verifySkuType = intent?.getStringExtra(VERIFY_SKU_TYPE)

            // The Play Billing Purchase constructor parses the JSON and throws on malformed input.
            // Such input becomes null, and the hook below is still called with a null purchase.
            val purchase = try {
                if (verifyPurchase != null && verifySignature != null) Purchase(verifyPurchase, verifySignature) else null
            } catch (e: Exception) {
                null
            }

            onVerifyProductSuccessfullyReceiver(purchase, verifySkuType)

            // The platinum gift popup appears only while the activity is resumed and the intent
            // sets IS_PLATINUM to true.
            if (lifecycle.currentState == Lifecycle.State.RESUMED && intent?.getBooleanExtra(IS_PLATINUM, false) == true) {
                // show the platinum collect-gift popup
                val user = mViewModel.appSharedPref.userModel
                if (user != null) {
                    val plantiumSubs = mViewModel.appShareData.platinumSubs
                    val offer = plantiumSubs?.offer
                    if (plantiumSubs != null && offer != null) {
                        // No popup is shown when no entrance effect matches the offer's gift id.
                        mViewModel.appShareData.findEntranceEffect(offer.giftId)?.let {
                            PlatinumCollectGiftDialog(this@InAppProductBaseActivity, it, user, plantiumSubs).also { dialog ->

                                dialog.setOnDismissListener {
                                    mDialog = null
                                }

                                dialog.show()
                                mDialog = dialog
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Default hook that only logs the token and type. It is called by both the direct verification
     * and the broadcast.
     */
    protected open fun onVerifyProductSuccessfullyReceiver(purchase: Purchase?, skuType: String?) {
        Logger.d("V-IAP -> [Receiver] Success verify: ${purchase?.purchaseToken}, type: $skuType")
    }

    /**
     * Returns null when either out-of-coin product is missing from shared data. Without a stored
     * user, isPremium is false and the user id is null.
     */
    override fun onCreateOutOfCoinDialog(): OutOfCoinDialog? {
        val userSharedPrf = mViewModel.appSharedPref
        val appData = mViewModel.appShareData

        val user = userSharedPrf.userModel
        val userId = user?.id
        val isPremium = user?.isPremium ?: false
        val outOfCoinSubs = appData.outOfCoinSubs
        val outOfCoinOneTime = appData.outOfCoinOneTime
        if (outOfCoinSubs == null || outOfCoinOneTime == null) {
            return null
        }
        return createOutOfCoinDialog(isPremium, outOfCoinSubs, outOfCoinOneTime, userId)
    }

    /**
     * Purchases from this dialog are tagged "Out Of Coin popup". When userId is null the payload
     * is null, so the success toast falls back to the generic text and failure analytics are
     * skipped.
     */
    fun createOutOfCoinDialog(isPremium: Boolean, subs: SubscriptionProductModel, onetime: OneTimeProductModel, userId: Long?): OutOfCoinDialog {
        return OutOfCoinDialog(this, isPremium, onetime, subs, mOnPurchase = { product ->
            val analyticPayload = userId?.let {
                product.toAnalyticPayload(it, "Out Of Coin popup")
            }
            onBuyProduct(product, analyticPayload)
        }, mOnIgnoreProduct = {

        })
    }

    /**
     * Shows the progress bar here. Either observer set up in initViewModel hides it when the view
     * model reports the result.
     */
    fun onBuyGift(gift: GiftModel, successMessage: String, errorMessage: String, screen: String) {
        showProgressBar()
        mViewModel.buyEntranceEffect(gift, gift.product, screen, successMessage, errorMessage)
    }

}
