/*
 * Supplies DocumentServices by passing a Retrofit instance to
 * ServiceModule.provideDocumentServices. The instance is taken from a Provider whenever get runs.
 * The static proxy does the same with a Retrofit supplied by the caller. Both paths raise a
 * NullPointerException if the module returns null.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.service.DocumentServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideDocumentServicesFactory implements Factory<DocumentServices> {
  private final ServiceModule module;

  /**
   * Stored as a Provider, so the Retrofit lookup happens per get call and not when the factory is
   * constructed.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideDocumentServicesFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DocumentServices get() {
    // The Retrofit provider runs first, so an exception from it propagates and
    // provideDocumentServices is never called.
    return Preconditions.checkNotNull(
        module.provideDocumentServices(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideDocumentServicesFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideDocumentServicesFactory(module, retrofitProvider);
  }

  public static DocumentServices proxyProvideDocumentServices(ServiceModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideDocumentServices(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
