/*
 * Supplies UserServices by calling ServiceModule.provideUserServices with a Retrofit instance. The
 * instance comes from a Provider each time get runs, or from the caller through the static proxy.
 * Both routes turn a null result into a NullPointerException carrying the message shown.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.UserServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideUserServicesFactory implements Factory<UserServices> {
  private final ServiceModule module;

  /**
   * Stored unresolved, so no Retrofit instance is requested until get is called.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideUserServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserServices get() {
    return Preconditions.checkNotNull(
        module.provideUserServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideUserServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideUserServicesFactory(module, retrofitProvider);
  }

  /**
   * Needs no factory object; the caller supplies both the module and the Retrofit instance, and
   * the result gets the same null check as get.
   */
  public static UserServices proxyProvideUserServices(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideUserServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
