/*
 * Supplies OkHttpClient objects by passing an AppSharedPreference to
 * NetworkModule.provideOkHttpClient. The preference comes from a Provider fetched when get runs.
 * The static proxy takes the preference object directly. A null client from the module is turned
 * into a NullPointerException.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.base.model.AppSharedPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  /**
   * Resolved on each get, so no preference object is requested until a client is.
   */
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<AppSharedPreference> appSharedPrefProvider) {
    this.module = module;
    this.appSharedPrefProvider = appSharedPrefProvider;
  }

  @Override
  public OkHttpClient get() {
    // The preference provider is called before the module method, so an exception from it stops
    // the client from being built.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(appSharedPrefProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<AppSharedPreference> appSharedPrefProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, appSharedPrefProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetworkModule instance,
      AppSharedPreference appSharedPref) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(appSharedPref), "Cannot return null from a non-@Nullable @Provides method");
  }
}
