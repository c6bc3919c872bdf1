/*
 * Singleton no-argument callback; invoking it does nothing and returns Unit.
 */
package com.pririlin.moco360.main.discover.view

internal object SoftNodgesPropertyCoinOfferAction : () -> Unit {
    override fun invoke() {
    }
}
