/*
 * Provides one AdManager per component, obtained from the application context instead of the
 * Context the module was given.
 */
package com.pririlin.moco360.di.module

import android.content.Context

import com.pririlin.ad.AdManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AdModule(private val mContext: Context) {
    @Provides
    @Singleton
    fun provideAdManager(): AdManager {
        return AdManager.getInstance(mContext.applicationContext)
    }
}
