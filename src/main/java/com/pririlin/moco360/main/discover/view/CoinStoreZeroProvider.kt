/*
 * Function object that always returns the constant 0 when invoked.
 */
package com.pririlin.moco360.main.discover.view

private object CoinStoreZeroProvider : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
