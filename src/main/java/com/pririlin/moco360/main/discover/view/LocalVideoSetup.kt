/*
 * Makes the local container visible first, then hands it to the view model's setupLocalVideo.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View
import android.view.ViewGroup

internal class LocalVideoSetup(
        private val owner: LocalEngineStatusObserver<*>,
        private val localContainer: ViewGroup) : () -> Unit {
    override fun invoke() {
        localContainer.visibility = View.VISIBLE
        owner.fragment.mViewModel.setupLocalVideo(localContainer)
    }

}
