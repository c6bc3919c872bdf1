/*
 * Reads and writes mBlurView on the bound SessionTimerImpl through a mutable property reference,
 * whose name, owner and getter signature identify the field as SessionTimerImpl.mBlurView to
 * Kotlin reflection.
 */
package com.pririlin.moco360.main.discover.view.mixin

import eightbitlab.com.blurview.BlurView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowSessionTimerOutOfTimeBlurViewRef(impl: SessionTimerImpl) :
    MutablePropertyReference0(impl) {
    override fun get(): Any? {
        return (receiver as SessionTimerImpl).mBlurView
    }

    /**
     * Casting to BlurView? lets null through and throws ClassCastException for any other type.
     */
    override fun set(value: Any?) {
        (receiver as SessionTimerImpl).mBlurView = value as BlurView?
    }

    override val name: String get() {
        return "mBlurView"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SessionTimerImpl::class.java)
    }

    override fun getSignature(): String {
        return "getMBlurView()Leightbitlab/com/blurview/BlurView;"
    }
}
