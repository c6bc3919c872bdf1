/*
 * Bound mutable property reference to the fragment's mCompositeDisposable. It has the same name,
 * owner, signature and behaviour as VideoChatFragmentDisposeSubscriber, and get and set go
 * straight to the receiver's field.
 */
package com.pririlin.moco360.main.discover.view

import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class VideoChatFragmentInitCompositeDisposable(receiver: VideoChatFragment) :
	MutablePropertyReference0(receiver) {
	override fun get(): Any? = (receiver as VideoChatFragment).mCompositeDisposable

	override val name: String get() = "mCompositeDisposable"

	override fun getOwner(): KDeclarationContainer =
		Reflection.getOrCreateKotlinClass(VideoChatFragment::class.java)

	override fun getSignature(): String =
		"getMCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"

	/**
	 * The cast to CompositeDisposable throws on null or on any other type.
	 */
	override fun set(value: Any?) {
		(receiver as VideoChatFragment).mCompositeDisposable = value as CompositeDisposable
	}
}
