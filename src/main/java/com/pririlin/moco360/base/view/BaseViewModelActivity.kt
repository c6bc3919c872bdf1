/*
 * Base activity that builds its view model lazily from the given class and applies the stored
 * language to the base context. On each resume it compares the stored language code with the one
 * read in onCreate and recreates the activity when they differ. Popup behaviour comes from a
 * CleverTapInAppPopupImpl instance by delegation.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.view.mixin.CleverTapInAppPopup
import com.pririlin.moco360.base.view.mixin.CleverTapInAppPopupImpl
import com.pririlin.moco360.base.viewmodel.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel>(vmClass: Class<VM>) :
    BaseActivity(),
    CleverTapInAppPopup by CleverTapInAppPopupImpl() {

    /**
     * Set in onCreate and compared in onResume, so onCreate must run before any resume reads it.
     */
    private lateinit var mLanguageCode: String

    /**
     * The first access calls create(vmClass); onCreate makes that first access when it reads
     * appSharedPref.
     */
    val mViewModel: VM by lazy { create(vmClass) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLanguageCode = mViewModel.appSharedPref.languageCode
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, before the language check, so it still happens when the activity
        // is about to recreate.
        registerListener(this, mViewModel)

        val newLanguageCode = mViewModel.appSharedPref.languageCode
        if (newLanguageCode != mLanguageCode) {
            // Recreating lets attachBaseContext run again with the new code; updateUserToFireBase
            // below still runs on this instance.
            recreate()
        }
        mViewModel.updateUserToFireBase()
    }

    override fun attachBaseContext(newBase: Context?) {
        val context = when {
            // The language is read from AppSharedPreference.getInstance rather than the view
            // model, because attachBaseContext runs before onCreate.
            newBase != null && Build.VERSION.SDK_INT >= 17 -> LocaleManager.updateResource(
                newBase,
                AppSharedPreference.getInstance(newBase).languageCode
            )
            else -> newBase
        }
        super.attachBaseContext(context)
    }

}
