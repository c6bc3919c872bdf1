/*
 * Builds the app's API service interfaces from one shared Retrofit instance and supplies them to
 * Dagger's object graph. Every provider takes the Retrofit bound under the name "RETROFIT_NAMED",
 * so all services share that instance's base URL, HTTP client and converters. None of them can be
 * built unless that named binding exists in a module of the same component. Each method is a
 * @Singleton provider, so retrofit.create runs at most once per component, and the same proxy is
 * injected wherever the interface is requested.
 */
package com.pririlin.moco360.di.module

import com.pririlin.moco360.service.BagServices
import com.pririlin.moco360.service.ChatServices
import com.pririlin.moco360.service.DocumentServices
import com.pririlin.moco360.service.EventServices
import com.pririlin.moco360.service.FriendServices
import com.pririlin.moco360.service.GiftServices
import com.pririlin.moco360.service.InterestServices
import com.pririlin.moco360.service.SettingServices
import com.pririlin.moco360.service.StoreServices
import com.pririlin.moco360.service.UserServices

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import retrofit2.Retrofit

/**
 * The class holds no state. A new service provider must use the same qualifier string as the
 * Retrofit binding, or Dagger cannot resolve its parameter.
 */
@Module
class ServiceModule {

    /**
     * retrofit.create returns a runtime proxy that turns each annotated interface method into an
     * HTTP call, so one shared proxy per interface is enough.
     */
    @Singleton
    @Provides
    fun provideUserServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): UserServices = retrofit.create(
        UserServices::class.java)

    @Singleton
    @Provides
    fun provideFriendServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): FriendServices = retrofit.create(
        FriendServices::class.java)

    @Singleton
    @Provides
    fun provideStoreServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): StoreServices = retrofit.create(
        StoreServices::class.java)

    @Singleton
    @Provides
    fun provideInterestServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): InterestServices = retrofit.create(
        InterestServices::class.java)

    @Singleton
    @Provides
    fun provideDocumentServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): DocumentServices = retrofit.create(
        DocumentServices::class.java)

    @Singleton
    @Provides
    fun provideChatServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): ChatServices = retrofit.create(
        ChatServices::class.java)

    @Singleton
    @Provides
    fun provideSettingServices(@Named("RETROFIT_NAMED") retrofit: Retrofit): SettingServices = retrofit.create(
        SettingServices::class.java)

    @Singleton
    @Provides
    fun provideGiftServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): GiftServices = retrofit.create(
        GiftServices::class.java)

    @Singleton
    @Provides
    fun provideEventServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): EventServices = retrofit.create(
        EventServices::class.java)

    @Singleton
    @Provides
    fun provideBagServices(@Named("RETROFIT_NAMED")  retrofit: Retrofit): BagServices = retrofit.create(
        BagServices::class.java)

}
