/*
 * Supplies AdManager objects by calling AdModule.provideAdManager and turning a null result into a
 * NullPointerException with the message shown. Callers either build a factory with create and call
 * get, or call proxyProvideAdManager with a module.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.ad.AdManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdModule_ProvideAdManagerFactory implements Factory<AdManager> {
  private final AdModule module;

  public AdModule_ProvideAdManagerFactory(AdModule module) {
    this.module = module;
  }

  @Override
  public AdManager get() {
    return Preconditions.checkNotNull(
        module.provideAdManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AdModule_ProvideAdManagerFactory create(AdModule module) {
    return new AdModule_ProvideAdManagerFactory(module);
  }

  /**
   * Static path that needs only the module and no factory object; it applies the same null check
   * as get.
   */
  public static AdManager proxyProvideAdManager(AdModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAdManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
