/*
 * Fills eleven fields of an InterestViewModel after it has been constructed. The constructor, or
 * the create factory that only calls it, stores one provider per dependency. injectMembers then
 * asks each provider for a value once per call and hands that value to a static inject method of
 * another injector class, grouped as base, setting, internal product and user action. This class
 * declares no inject method of its own, so every write goes through those helpers.
 */
package com.pririlin.moco360.interest.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector;
import com.pririlin.moco360.service.ChatServices;
import com.pririlin.moco360.service.DocumentServices;
import com.pririlin.moco360.service.EventServices;
import com.pririlin.moco360.service.FriendServices;
import com.pririlin.moco360.service.GiftServices;
import com.pririlin.moco360.service.InterestServices;
import com.pririlin.moco360.service.SettingServices;
import com.pririlin.moco360.service.StoreServices;
import com.pririlin.moco360.service.UserServices;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InterestViewModel_MembersInjector implements MembersInjector<InterestViewModel> {
  // Each field keeps a provider rather than a value, so a dependency is fetched only when
  // injectMembers runs. Whether repeated calls give back the same object depends on how the
  // provider is bound.
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  // Named after the mStoreServices field it feeds through
  // InternalProductViewModel_MembersInjector.injectMStoreServices.
  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  // Every parameter has a distinct type, so a swapped argument fails to compile rather than
  // injecting the wrong service.
  public InterestViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
    this.mStoreServicesProvider = mStoreServicesProvider;
    this.userServicesProvider = userServicesProvider;
    this.friendServicesProvider = friendServicesProvider;
    this.interestServicesProvider = interestServicesProvider;
    this.adManagerProvider = adManagerProvider;
    this.documentServicesProvider = documentServicesProvider;
    this.chatServicesProvider = chatServicesProvider;
    this.eventServicesProvider = eventServicesProvider;
  }

  // Static factory that returns the interface type and only forwards its eleven providers, in the
  // same order, to the constructor.
  public static MembersInjector<InterestViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider) {
    return new InterestViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider);
  }

  @Override
  public void injectMembers(InterestViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    // From here down, seven calls go to the same helper class and differ only in which provider
    // they read.
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
  }
}
