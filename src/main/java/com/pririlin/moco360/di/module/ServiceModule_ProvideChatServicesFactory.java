/*
 * Supplies ChatServices by giving ServiceModule.provideChatServices a Retrofit instance, taken
 * from a Provider each time get runs. Calling the static proxy with a Retrofit skips the provider.
 * A null return from the module causes a NullPointerException on both paths.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.ChatServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideChatServicesFactory implements Factory<ChatServices> {
  private final ServiceModule module;

  /**
   * Kept unresolved until get, so building this factory never asks for a Retrofit instance.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideChatServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChatServices get() {
    return Preconditions.checkNotNull(
        module.provideChatServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideChatServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideChatServicesFactory(module, retrofitProvider);
  }

  /**
   * Uses the Retrofit passed in as it is; the only added step is the null check on the result.
   */
  public static ChatServices proxyProvideChatServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideChatServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
