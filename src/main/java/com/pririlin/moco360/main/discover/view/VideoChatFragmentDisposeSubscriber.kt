/*
 * Exposes the fragment's mCompositeDisposable as a bound, mutable property reference. Its name,
 * owner and getter signature let reflection describe it, while get and set read and write the
 * field on the receiver fragment.
 */
package com.pririlin.moco360.main.discover.view

import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class VideoChatFragmentDisposeSubscriber(receiver: VideoChatFragment) :
	MutablePropertyReference0(receiver) {
	override val name: String get() {
		return "mCompositeDisposable"
	}

	override fun getOwner(): KDeclarationContainer {
		return Reflection.getOrCreateKotlinClass(VideoChatFragment::class.java)
	}

	override fun getSignature(): String {
		return "getMCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"
	}

	override fun get(): Any? {
		return (this.receiver as VideoChatFragment).mCompositeDisposable
	}

	/**
	 * A null value, or one of any other type, makes this cast throw.
	 */
	override fun set(value: Any?) {
		(receiver as VideoChatFragment).mCompositeDisposable = value as CompositeDisposable
	}
}
