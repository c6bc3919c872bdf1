/*
 * Builds an AppVerifyProduct from three dependencies: StoreServices, AppBillingClient and
 * AppSharedPreference. Each comes from its own Provider, fetched only when get runs. Factories for
 * all three types appear in this package. The static proxy takes values that are already built, so
 * it calls no provider. A null result from the module method becomes a NullPointerException.
 */
package com.pririlin.moco360.di.module;

import com.pririlin.moco360.base.model.AppBillingClient;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
import com.pririlin.moco360.service.StoreServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAppVerifyProductFactory implements Factory<AppVerifyProduct> {
  private final ApplicationModule module;

  /**
   * The three Providers are stored instead of instances, so the dependencies are resolved on each
   * get and not when the factory is constructed; the constructor only assigns fields.
   */
  private final Provider<StoreServices> storeServicesProvider;

  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppSharedPreference> sharedPreferenceProvider;

  public ApplicationModule_ProvideAppVerifyProductFactory(ApplicationModule module,
      Provider<StoreServices> storeServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppSharedPreference> sharedPreferenceProvider) {
    this.module = module;
    this.storeServicesProvider = storeServicesProvider;
    this.appBillingClientProvider = appBillingClientProvider;
    this.sharedPreferenceProvider = sharedPreferenceProvider;
  }

  @Override
  public AppVerifyProduct get() {
    // Java evaluates the arguments left to right, so StoreServices is fetched first, then the
    // billing client, then the preferences. If a provider throws, the later providers are not
    // called and provideAppVerifyProduct does not run.
    return Preconditions.checkNotNull(
        module.provideAppVerifyProduct(storeServicesProvider.get(), appBillingClientProvider.get(), sharedPreferenceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideAppVerifyProductFactory create(ApplicationModule module,
      Provider<StoreServices> storeServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppSharedPreference> sharedPreferenceProvider) {
    return new ApplicationModule_ProvideAppVerifyProductFactory(module, storeServicesProvider, appBillingClientProvider, sharedPreferenceProvider);
  }

  /**
   * The caller must supply all three dependencies itself; the module method receives them
   * unchanged, and the result gets the same null check as get.
   */
  public static AppVerifyProduct proxyProvideAppVerifyProduct(ApplicationModule instance,
      StoreServices storeServices, AppBillingClient appBillingClient,
      AppSharedPreference sharedPreference) {
    return Preconditions.checkNotNull(
        instance.provideAppVerifyProduct(storeServices, appBillingClient, sharedPreference), "Cannot return null from a non-@Nullable @Provides method");
  }
}
