/*
 * Zero-argument Unit callback whose invoke body is empty.
 */
package com.pririlin.moco360.main.discover.view

import kotlin.jvm.internal.Lambda

internal object VideoChatFragmentNoOpLambda : Lambda<Unit>(0), () -> Unit {
	override fun invoke() {
	}
}
