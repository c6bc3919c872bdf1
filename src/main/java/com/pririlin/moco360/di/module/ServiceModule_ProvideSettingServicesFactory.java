/*
 * Supplies SettingServices by calling ServiceModule.provideSettingServices with a Retrofit
 * instance, which comes from a Provider each time get runs. The static proxy accepts a Retrofit
 * from the caller and skips the provider. A null return becomes a NullPointerException on both
 * paths.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.SettingServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideSettingServicesFactory implements Factory<SettingServices> {
  private final ServiceModule module;

  /**
   * Not called in the constructor; the Retrofit lookup happens only when get runs.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideSettingServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SettingServices get() {
    return Preconditions.checkNotNull(
        module.provideSettingServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideSettingServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideSettingServicesFactory(module, retrofitProvider);
  }

  /**
   * The module receives the caller's Retrofit unchanged; only the result is checked for null.
   */
  public static SettingServices proxyProvideSettingServices(ServiceModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideSettingServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
