/*
 * Supplies EventServices by calling ServiceModule.provideEventServices with a Retrofit instance
 * fetched from a Provider on every get. The static proxy takes a Retrofit directly instead. On
 * either path, a null return becomes a NullPointerException carrying the message shown.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.EventServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideEventServicesFactory implements Factory<EventServices> {
  private final ServiceModule module;

  /**
   * The Provider is not called in the constructor, only inside get.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideEventServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Nothing is cached, so each call fetches Retrofit again and runs the module method again.
   */
  @Override
  public EventServices get() {
    return Preconditions.checkNotNull(
        module.provideEventServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideEventServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideEventServicesFactory(module, retrofitProvider);
  }

  public static EventServices proxyProvideEventServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideEventServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
