/*
 * Holds one payment-method label as a compile-time string constant.
 */
package com.pririlin.moco360.analytic

class PaymentMethod {

    companion object {

        const val GG_PAY = "GG Pay"

    }

}
