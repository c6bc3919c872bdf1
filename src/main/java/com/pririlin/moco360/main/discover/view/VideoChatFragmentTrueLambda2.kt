/*
 * Zero-argument function object, like VideoChatFragmentTrueLambda1, returning true.
 */
package com.pririlin.moco360.main.discover.view

import kotlin.jvm.internal.Lambda

internal object VideoChatFragmentTrueLambda2 : Lambda<Boolean>(0), () -> Boolean {
	override fun invoke(): Boolean = true
}
