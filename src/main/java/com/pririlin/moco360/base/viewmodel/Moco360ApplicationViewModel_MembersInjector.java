/*
 * Fills a Moco360ApplicationViewModel with a shared preference, user services, a product verifier
 * and an ad manager. The constructor only keeps the four providers, and nothing is fetched until
 * injectMembers. That method reads each provider once per call and writes each field through a
 * static setter. The preference goes through the BaseViewModel injector's setter, so the inherited
 * field is written by the same code as in the other view models here.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
import com.pririlin.moco360.service.UserServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Moco360ApplicationViewModel_MembersInjector implements MembersInjector<Moco360ApplicationViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  private final Provider<AdManager> adManagerProvider;

  public Moco360ApplicationViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<UserServices> userServicesProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider,
      Provider<AdManager> adManagerProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.userServicesProvider = userServicesProvider;
    this.appVerifyProductProvider = appVerifyProductProvider;
    this.adManagerProvider = adManagerProvider;
  }

  /**
   * Takes the same providers as the constructor and only wraps them; no get() is called, so
   * creating the injector obtains no dependency.
   */
  public static MembersInjector<Moco360ApplicationViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<UserServices> userServicesProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider,
      Provider<AdManager> adManagerProvider) {
    return new Moco360ApplicationViewModel_MembersInjector(appSharedPrefProvider, userServicesProvider, appVerifyProductProvider, adManagerProvider);
  }

  @Override
  public void injectMembers(Moco360ApplicationViewModel instance) {
    // The base field is written first, then user services, verifier and ad manager; a provider
    // that throws leaves every field after it unchanged.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    injectUserServices(instance, userServicesProvider.get());
    injectAppVerifyProduct(instance, appVerifyProductProvider.get());
    injectAdManager(instance, adManagerProvider.get());
  }

  public static void injectUserServices(Moco360ApplicationViewModel instance,
      UserServices userServices) {
    instance.userServices = userServices;
  }

  public static void injectAppVerifyProduct(Moco360ApplicationViewModel instance,
      AppVerifyProduct appVerifyProduct) {
    instance.appVerifyProduct = appVerifyProduct;
  }

  /**
   * A plain field write with no null check, so a provider that returns null leaves adManager null.
   */
  public static void injectAdManager(Moco360ApplicationViewModel instance, AdManager adManager) {
    instance.adManager = adManager;
  }
}
