/*
 * Acts as a mutable reference to the mMilestoneModel property of one GiftMilestoneView: get and
 * set read and write that field on the receiver, while name, owner and signature describe the
 * property to Kotlin reflection.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal  class GiftMilestoneViewOnClick1(receiver: GiftMilestoneView) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (this.receiver as GiftMilestoneView).mMilestoneModel
    }

    override val name: String get() {
        return "mMilestoneModel"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GiftMilestoneView::class.java)
    }

    override fun getSignature(): String {
        return "getMMilestoneModel()Lcom/pririlin/moco360/main/discover/model/GiftMilestoneModel;"
    }

    /**
     * A value that is not a GiftMilestoneModel throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as GiftMilestoneView).mMilestoneModel = value as GiftMilestoneModel
    }
}
