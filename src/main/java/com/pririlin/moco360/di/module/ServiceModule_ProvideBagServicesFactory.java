/*
 * Supplies BagServices by passing a Retrofit instance to ServiceModule.provideBagServices. The
 * Retrofit instance comes from a Provider each time get runs. The static proxy accepts an
 * already-built Retrofit instead. Either path throws a NullPointerException if the module returns
 * null.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.BagServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideBagServicesFactory implements Factory<BagServices> {
  private final ServiceModule module;

  /**
   * Stored as a Provider so that Retrofit is looked up on each get call and not when the factory
   * is constructed.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideBagServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BagServices get() {
    // An exception from retrofitProvider.get propagates before provideChatServices-style module
    // code is reached here, i.e. before provideBagServices runs.
    return Preconditions.checkNotNull(
        module.provideBagServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideBagServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideBagServicesFactory(module, retrofitProvider);
  }

  public static BagServices proxyProvideBagServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideBagServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
