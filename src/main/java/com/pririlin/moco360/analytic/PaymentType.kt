/*
 * Two compile-time labels that tell one-off in-app purchases apart from subscriptions.
 */
package com.pririlin.moco360.analytic

class PaymentType {

    companion object {

        const val IAP = "IAP"
        const val SUBS = "Subscription"

    }

}
