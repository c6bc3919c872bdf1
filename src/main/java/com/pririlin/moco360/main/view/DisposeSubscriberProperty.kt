/*
 * Exposes mCompositeDisposable of one bound MainActivity as a mutable Kotlin property reference,
 * so callers can read or replace that container through get and set.
 */
package com.pririlin.moco360.main.view

import io.reactivex.disposables.CompositeDisposable

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DisposeSubscriberProperty(receiver: MainActivity) : MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (this.receiver as MainActivity).mCompositeDisposable
    }

    override val name: String get() {
        return "mCompositeDisposable"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

    /**
     * Returns the JVM name and descriptor of the getter that backs the property.
     */
    override fun getSignature(): String {
        return "getMCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"
    }

    /**
     * Throws if the value is null or not a CompositeDisposable.
     */
    override fun set(v: Any?) {
        (this.receiver as MainActivity).mCompositeDisposable = (v as CompositeDisposable)
    }

}
