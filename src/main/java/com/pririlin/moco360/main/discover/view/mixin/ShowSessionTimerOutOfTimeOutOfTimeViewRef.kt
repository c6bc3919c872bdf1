/*
 * Bound, mutable property reference to mOutOfTimeView of one SessionTimerImpl: get and set operate
 * on that receiver's field directly, while name, owner and signature report the property to
 * reflection as SessionTimerImpl.mOutOfTimeView.
 */
package com.pririlin.moco360.main.discover.view.mixin

import com.pririlin.moco360.main.discover.view.SessionTimerOutOfTimeView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowSessionTimerOutOfTimeOutOfTimeViewRef(impl: SessionTimerImpl) :
    MutablePropertyReference0(impl) {
    override fun get(): Any? {
        return (receiver as SessionTimerImpl).mOutOfTimeView
    }

    /**
     * A null value clears the view; a value of the wrong type fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as SessionTimerImpl).mOutOfTimeView = value as SessionTimerOutOfTimeView?
    }

    override val name: String get() {
        return "mOutOfTimeView"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SessionTimerImpl::class.java)
    }

    /**
     * Getter descriptor: no parameters, returns SessionTimerOutOfTimeView.
     */
    override fun getSignature(): String {
        return "getMOutOfTimeView()Lcom/pririlin/moco360/main/discover/view/SessionTimerOutOfTimeView;"
    }
}
