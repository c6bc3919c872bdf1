/*
 * Supplies InterestServices by passing a Retrofit instance to
 * ServiceModule.provideInterestServices. That instance is fetched from a Provider on each get, or
 * passed directly by callers of the static proxy. Either route throws a NullPointerException with
 * the message shown when the module returns null.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.InterestServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideInterestServicesFactory implements Factory<InterestServices> {
  private final ServiceModule module;

  /**
   * A Provider rather than an instance, so the Retrofit lookup is deferred to each get call.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideInterestServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InterestServices get() {
    // Nothing is cached here, so each call fetches Retrofit again and builds a result again
    // through the module.
    return Preconditions.checkNotNull(
        module.provideInterestServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideInterestServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideInterestServicesFactory(module, retrofitProvider);
  }

  public static InterestServices proxyProvideInterestServices(ServiceModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideInterestServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
