package com.pririlin.moco360.base.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.android.billingclient.api.Purchase
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.store.view.InAppProductBaseActivity

/**
 * Base of the fragments that sell products. Like InAppProductBaseActivity, it listens from
 * onCreate to onDestroy for the broadcast sent once a purchase has been verified, and hands the
 * purchase to onVerifyProductSuccessfullyReceiver.
 */
abstract class InAppProductBaseFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextCompat.registerReceiver(
            requireContext(),
            mVerifyProductSuccessfullyReceiver,
            IntentFilter(StringUtils.formatReceiverAction(requireContext(), "RECEIVER_VERIFY_PRODUCT_SUCCESS")),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        try {
            requireContext().unregisterReceiver(mVerifyProductSuccessfullyReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * The purchase is null when the broadcast's JSON or signature is missing or unreadable; the
     * sku type is null when the broadcast has none.
     */
    protected open fun onVerifyProductSuccessfullyReceiver(purchase: Purchase?, skuType: String?) {
        Logger.d("V-IAP -> [Fragment receiver] Success verify: ${purchase?.purchaseToken}, type: $skuType")
    }

    private val mVerifyProductSuccessfullyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            val verifyPurchase = intent?.getStringExtra(InAppProductBaseActivity.VERIFY_PURCHASE)
            val verifySignature = intent?.getStringExtra(InAppProductBaseActivity.VERIFY_SIGNATURE)
            val purchase = try {
                if (verifyPurchase != null && verifySignature != null) Purchase(verifyPurchase, verifySignature) else null
            } catch (e: Exception) {
                null
            }
            onVerifyProductSuccessfullyReceiver(purchase, intent?.getStringExtra(InAppProductBaseActivity.VERIFY_SKU_TYPE))
        }
    }
}
