package com.pririlin.moco360.analytic

/**
 * Constants for the name of currency
 */
class Currency {

    /**
     * Compare these exact strings: "USD" is upper case, "Coins" is not.
     */
    companion object {
        const val USD = "USD"
        const val COINS = "Coins"
    }
}
