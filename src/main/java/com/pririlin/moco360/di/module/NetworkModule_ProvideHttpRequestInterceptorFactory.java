/*
 * Supplies HttpRequestInterceptor objects from NetworkModule.provideHttpRequestInterceptor. That
 * method takes no arguments, so the only field here is the module. Both get and the static proxy
 * reject a null return with a NullPointerException.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.base.model.HttpRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideHttpRequestInterceptorFactory implements Factory<HttpRequestInterceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvideHttpRequestInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * This class caches nothing, so each call asks the module again. The OkHttpClient factory in
   * this package does not use this type; its only dependency is AppSharedPreference.
   */
  @Override
  public HttpRequestInterceptor get() {
    return Preconditions.checkNotNull(
        module.provideHttpRequestInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideHttpRequestInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvideHttpRequestInterceptorFactory(module);
  }

  public static HttpRequestInterceptor proxyProvideHttpRequestInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideHttpRequestInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
