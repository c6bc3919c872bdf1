/*
 * Fills the four dependency fields of an InternalProductViewModel. injectMembers takes one value
 * from each stored provider and passes it to a static setter. The first three setters belong to
 * the base and setting injectors, which compiles only because InternalProductViewModel is a
 * SettingViewModel and so a BaseViewModel. Only the store field is written by a setter of this
 * class.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.service.GiftServices;
import com.pririlin.moco360.service.SettingServices;
import com.pririlin.moco360.service.StoreServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternalProductViewModel_MembersInjector implements MembersInjector<InternalProductViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  private final Provider<StoreServices> mStoreServicesProvider;

  public InternalProductViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
    this.mStoreServicesProvider = mStoreServicesProvider;
  }

  public static MembersInjector<InternalProductViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider) {
    return new InternalProductViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider);
  }

  @Override
  public void injectMembers(InternalProductViewModel instance) {
    // Inherited fields are set before this class's own, so if a provider's get() throws partway,
    // the fields already written stay assigned and the later ones keep their previous values.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    injectMStoreServices(instance, mStoreServicesProvider.get());
  }

  /**
   * Public and static so that a subclass's injector, such as UserActionViewModel's, can set this
   * field without building this injector.
   */
  public static void injectMStoreServices(InternalProductViewModel instance,
      StoreServices mStoreServices) {
    instance.mStoreServices = mStoreServices;
  }
}
