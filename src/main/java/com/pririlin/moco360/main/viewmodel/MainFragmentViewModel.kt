/*
 * Keeps a remembered tab index, starting at -1, and requests dependency injection when
 * constructed.
 */
package com.pririlin.moco360.main.viewmodel

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel

class MainFragmentViewModel : DirectVideoChatViewModel() {

    var cachedTabIndex = -1
    init {
        Moco360Application.applicationComponent.inject(this)
    }
}
