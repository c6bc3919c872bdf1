/*
 * Supplies FriendServices by passing a Retrofit instance to ServiceModule.provideFriendServices.
 * The instance comes from a Provider when get runs, or straight from the caller through the static
 * proxy. Both paths reject a null result with a NullPointerException.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.FriendServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideFriendServicesFactory implements Factory<FriendServices> {
  private final ServiceModule module;

  /**
   * Held unresolved, so a Retrofit instance is requested only when a FriendServices object is.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideFriendServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FriendServices get() {
    return Preconditions.checkNotNull(
        module.provideFriendServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideFriendServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideFriendServicesFactory(module, retrofitProvider);
  }

  /**
   * Needs no factory object; the caller passes both the module and the Retrofit instance.
   */
  public static FriendServices proxyProvideFriendServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideFriendServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
