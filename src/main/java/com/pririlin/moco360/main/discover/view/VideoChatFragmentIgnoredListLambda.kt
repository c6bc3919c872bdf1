/*
 * One-argument callback that accepts a list of strings and discards it.
 */
package com.pririlin.moco360.main.discover.view

import kotlin.jvm.internal.Lambda

internal object VideoChatFragmentIgnoredListLambda : Lambda<Unit>(1), (ArrayList<String>) -> Unit {
    override fun invoke(it: ArrayList<String>) {
    }
}
