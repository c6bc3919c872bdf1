/*
 * A Boolean callback that saves its argument through setDoNotShowSessionTimerTip on the given
 * AppSharedPreference.
 */
package com.pririlin.moco360.main.discover.view.mixin

import com.pririlin.moco360.base.model.AppSharedPreference
import kotlin.jvm.internal.Lambda

internal class ShowSessionTimerTipsLambda(
    private val appSharedPref: AppSharedPreference
) : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        appSharedPref.setDoNotShowSessionTimerTip(it)
    }
}
