/*
 * Zero-argument function object that returns false each call.
 */
package com.pririlin.moco360.main.discover.view

import kotlin.jvm.internal.Lambda

internal object VideoChatFragmentFalseLambda : Lambda<Boolean>(0), () -> Boolean {
	override fun invoke(): Boolean = false
}
