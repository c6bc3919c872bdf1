/*
 * Supplies a new MutableLiveData carrying UIData of Boolean on each call, so every caller gets its
 * own separate instance.
 */
package com.pririlin.moco360.store.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pririlin.moco360.base.model.UIData

internal object BuyEntranceEffectObserverFactory : Function0<MutableLiveData<UIData<Boolean>>> {
    override fun invoke(): MutableLiveData<UIData<Boolean>> {
        return MutableLiveData<UIData<Boolean>>()
    }
}
