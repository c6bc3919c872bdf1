/*
 * Supplies StoreServices by passing a Retrofit instance, fetched from a Provider on each get, to
 * ServiceModule.provideStoreServices. The AppVerifyProduct factory in this package takes a
 * Provider of StoreServices and calls it first inside its get. A null result from the module
 * becomes a NullPointerException.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.StoreServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideStoreServicesFactory implements Factory<StoreServices> {
  private final ServiceModule module;

  /**
   * The Retrofit lookup is deferred to get, so this factory can be constructed before Retrofit is
   * available.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideStoreServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StoreServices get() {
    // A failure here, such as a null result, also stops the AppVerifyProduct factory, because that
    // factory fetches StoreServices before its other dependencies.
    return Preconditions.checkNotNull(
        module.provideStoreServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideStoreServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideStoreServicesFactory(module, retrofitProvider);
  }

  public static StoreServices proxyProvideStoreServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideStoreServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
