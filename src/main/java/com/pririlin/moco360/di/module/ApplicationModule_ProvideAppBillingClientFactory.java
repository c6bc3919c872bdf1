/*
 * Supplies AppBillingClient objects by calling ApplicationModule.provideAppBillingClient, either
 * through get on a factory made by create or through the static proxy. Both paths turn a null
 * result into a NullPointerException with the message shown.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.base.model.AppBillingClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideAppBillingClientFactory implements Factory<AppBillingClient> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAppBillingClientFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * This class caches nothing, so each call runs the module method again. Whether callers share
   * one client depends on what provideAppBillingClient returns.
   */
  @Override
  public AppBillingClient get() {
    return Preconditions.checkNotNull(
        module.provideAppBillingClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideAppBillingClientFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAppBillingClientFactory(module);
  }

  public static AppBillingClient proxyProvideAppBillingClient(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAppBillingClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
