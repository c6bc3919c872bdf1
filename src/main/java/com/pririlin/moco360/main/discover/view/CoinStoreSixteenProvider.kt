/*
 * Function object that always returns the constant 16 when invoked.
 */
package com.pririlin.moco360.main.discover.view

private object CoinStoreSixteenProvider : () -> Int {
    override fun invoke(): Int {
        return 16
    }
}
