/*
 * Fills the injectable fields of an AppFirebaseViewModel that already exists. It holds two
 * providers, and each injectMembers call takes one value from each and writes it into the
 * instance. The shared-preference value goes first, through the base view model's injector, and
 * this class's own user services field is set second.
 */
package com.pririlin.moco360.fcm.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.service.UserServices;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppFirebaseViewModel_MembersInjector implements MembersInjector<AppFirebaseViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<UserServices> userServicesProvider;

  public AppFirebaseViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<UserServices> userServicesProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.userServicesProvider = userServicesProvider;
  }

  public static MembersInjector<AppFirebaseViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<UserServices> userServicesProvider) {
    return new AppFirebaseViewModel_MembersInjector(appSharedPrefProvider, userServicesProvider);
  }

  @Override
  public void injectMembers(AppFirebaseViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    injectUserServices(instance, userServicesProvider.get());
  }

  // Writes straight into the field, so userServices must be visible from this package. A null
  // instance throws NullPointerException here, and a null service is stored as it is.
  public static void injectUserServices(AppFirebaseViewModel instance,
      UserServices userServices) {
    instance.userServices = userServices;
  }
}
