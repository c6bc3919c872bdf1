/*
 * Supplies GiftServices by giving ServiceModule.provideGiftServices a Retrofit instance, which
 * comes from a Provider each time get runs. The static proxy takes a Retrofit from the caller
 * instead. A null result from the module becomes a NullPointerException on both paths.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.GiftServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideGiftServicesFactory implements Factory<GiftServices> {
  private final ServiceModule module;

  /**
   * Resolved inside get and not in the constructor, so constructing the factory has no dependency
   * on Retrofit.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideGiftServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GiftServices get() {
    // If retrofitProvider.get throws, the exception propagates and provideGiftServices is not
    // called.
    return Preconditions.checkNotNull(
        module.provideGiftServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideGiftServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideGiftServicesFactory(module, retrofitProvider);
  }

  public static GiftServices proxyProvideGiftServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideGiftServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
