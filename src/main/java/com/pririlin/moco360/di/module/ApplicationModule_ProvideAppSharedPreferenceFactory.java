/*
 * Supplies AppSharedPreference objects by calling ApplicationModule.provideAppSharedPreference,
 * either through get on a factory made by create or through the static proxy. The OkHttpClient and
 * AppVerifyProduct factories in this package hold a Provider of this type, so an exception thrown
 * here reaches their get calls.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.base.model.AppSharedPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideAppSharedPreferenceFactory implements Factory<AppSharedPreference> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAppSharedPreferenceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AppSharedPreference get() {
    return Preconditions.checkNotNull(
        module.provideAppSharedPreference(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideAppSharedPreferenceFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideAppSharedPreferenceFactory(module);
  }

  /**
   * Performs the same null check as get, for callers that hold the module but no factory.
   */
  public static AppSharedPreference proxyProvideAppSharedPreference(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAppSharedPreference(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
