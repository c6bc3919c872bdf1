/*
 * Base fragment whose view model is created on first access, through the activity returned by
 * initViewModelUsingActivity, or through create(vmClass) when that returns null.
 */
package com.pririlin.moco360.base.view

import androidx.fragment.app.FragmentActivity
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.viewmodel.BaseViewModel

abstract class BaseViewModelFragment<VM : BaseViewModel>(vmClass: Class<VM>) :
    BaseFragment() {

    protected open fun initViewModelUsingActivity(): FragmentActivity? {
        return null
    }

    val mViewModel: VM by lazy {
        initViewModelUsingActivity()?.run { create(vmClass, this) }
            ?: create(vmClass)
    }

}
