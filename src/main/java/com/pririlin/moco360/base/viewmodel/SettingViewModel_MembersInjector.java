/*
 * Injects a SettingViewModel's preference, setting services and gift services, in that order, from
 * providers kept since construction. The preference write reuses the base injector. The two
 * service setters here are public static so that the InternalProductViewModel and
 * UserActionViewModel injectors can call them on their own instances.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.service.GiftServices;
import com.pririlin.moco360.service.SettingServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingViewModel_MembersInjector implements MembersInjector<SettingViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  public SettingViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
  }

  public static MembersInjector<SettingViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider) {
    return new SettingViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider);
  }

  @Override
  public void injectMembers(SettingViewModel instance) {
    // get() is evaluated before the field write, so with a null instance the provider is still
    // consulted before the NullPointerException is thrown.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    injectSettingServices(instance, settingServicesProvider.get());
    injectGiftServices(instance, giftServicesProvider.get());
  }

  public static void injectSettingServices(SettingViewModel instance,
      SettingServices settingServices) {
    instance.settingServices = settingServices;
  }

  /**
   * The value is stored exactly as given, null included; the direct write compiles only because
   * giftServices is visible to this package.
   */
  public static void injectGiftServices(SettingViewModel instance, GiftServices giftServices) {
    instance.giftServices = giftServices;
  }
}
