/*
 * Provides the preferences, billing client and product verifier as component-scoped singletons,
 * each built from the application context. The verifier needs the other two plus StoreServices,
 * which must be bound elsewhere in the component, so Dagger creates those dependencies before it
 * calls provideAppVerifyProduct.
 */
package com.pririlin.moco360.di.module

import android.content.Context

import com.pririlin.moco360.base.model.AppBillingClient
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.AppVerifyProduct
import com.pririlin.moco360.service.StoreServices

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class ApplicationModule(private val mContext: Context) {
    @Provides
    @Singleton
    fun provideAppSharedPreference(): AppSharedPreference {
        return AppSharedPreference.getInstance(mContext.applicationContext)
    }

    @Provides
    @Singleton
    fun provideAppBillingClient(): AppBillingClient {
        return AppBillingClient.getInstance(mContext.applicationContext)
    }

    /**
     * Dagger passes in the same scoped preference and billing instances that every other consumer
     * receives.
     */
    @Provides
    @Singleton
    fun provideAppVerifyProduct(storeServices: StoreServices, appBillingClient: AppBillingClient, sharedPreference: AppSharedPreference): AppVerifyProduct {
        return AppVerifyProduct.getInstance(mContext.applicationContext, storeServices, appBillingClient, sharedPreference)
    }
}
