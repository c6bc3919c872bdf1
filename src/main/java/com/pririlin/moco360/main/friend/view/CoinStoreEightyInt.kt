/*
 * Int provider that returns 80 on every call.
 */
package com.pririlin.moco360.main.friend.view

internal object CoinStoreEightyInt : () -> Int {
    override fun invoke(): Int = 80
}
