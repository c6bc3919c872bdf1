/*
 * Supplies a new, separate MutableLiveData of String on each call; nothing is cached or shared
 * between callers.
 */
package com.pririlin.moco360.store.viewmodel

import androidx.lifecycle.MutableLiveData

internal object BuyEntranceEffectErrorObserverFactory : Function0<MutableLiveData<String>> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData<String>()
    }
}
