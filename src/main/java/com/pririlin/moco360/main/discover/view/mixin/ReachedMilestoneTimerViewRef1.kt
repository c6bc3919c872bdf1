/*
 * Wraps the mTimerView field of one SessionTimerImpl instance as a bound, mutable property
 * reference with no arguments: get and set read and write that receiver's field, while name, owner
 * and signature describe the property to Kotlin reflection.
 */
package com.pririlin.moco360.main.discover.view.mixin

import com.pririlin.moco360.main.discover.view.SessionTimerView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ReachedMilestoneTimerViewRef1(impl: SessionTimerImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? {
        return (receiver as SessionTimerImpl).mTimerView
    }

    /**
     * A value that is not a SessionTimerView throws ClassCastException; null passes the cast and
     * clears the field.
     */
    override fun set(value: Any?) {
        (receiver as SessionTimerImpl).mTimerView = value as SessionTimerView?
    }

    override val name: String get() {
        return "mTimerView"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SessionTimerImpl::class.java)
    }

    override fun getSignature(): String {
        return "getMTimerView()Lcom/pririlin/moco360/main/discover/view/SessionTimerView;"
    }
}
