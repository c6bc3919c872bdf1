/*
 * Function object whose call does nothing, for places needing a Unit callback.
 */
package com.pririlin.moco360.main.friend.view

internal object SoftNodgesCoinOfferNoop : () -> Unit {
    override fun invoke() = Unit
}
