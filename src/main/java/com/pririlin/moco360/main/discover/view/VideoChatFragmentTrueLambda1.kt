/*
 * Zero-argument function object that returns true on every call.
 */
package com.pririlin.moco360.main.discover.view

import kotlin.jvm.internal.Lambda

internal object VideoChatFragmentTrueLambda1 : Lambda<Boolean>(0), () -> Boolean {
	override fun invoke(): Boolean = true
}
