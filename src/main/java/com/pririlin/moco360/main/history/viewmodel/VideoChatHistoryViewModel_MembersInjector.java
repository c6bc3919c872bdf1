/*
 * Fills the dependency fields of an already constructed VideoChatHistoryViewModel from eleven
 * providers. It uses the same providers, order and helper calls as the blocked-user injector in
 * the friend package. The constructor and create only store the providers. injectMembers then
 * fetches one value from each and hands it, with the target, to static helpers on four shared
 * injector classes that perform the actual writes.
 */
package com.pririlin.moco360.main.history.viewmodel;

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
public final class VideoChatHistoryViewModel_MembersInjector implements MembersInjector<VideoChatHistoryViewModel> {
  // Holding providers defers every lookup to injectMembers, so building this injector resolves
  // nothing.
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  // Named after the injectMStoreServices helper that it feeds.
  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  // Keeps the providers exactly as passed and checks none of them. A null provider only shows up
  // as a NullPointerException from get() inside injectMembers.
  public VideoChatHistoryViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider, Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider) {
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

  // Static factory with the same parameter list as the constructor. It returns the MembersInjector
  // interface, so callers never depend on this class's type.
  public static MembersInjector<VideoChatHistoryViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider, Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider) {
    return new VideoChatHistoryViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider);
  }

  // Makes eleven writes in a fixed sequence, each calling its provider's get() once. Calling
  // injectMembers again on the same instance overwrites every member with whatever the providers
  // return at that time. An exception from any get() or helper ends the sequence early, so members
  // listed after it keep their earlier values.
  @Override
  public void injectMembers(VideoChatHistoryViewModel instance) {
    // Runs first, before any service member is written.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // This is the single store-service write, and unlike the friend-list injector there is no
    // second store member here.
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    // The seven calls from here to the end all use UserActionViewModel_MembersInjector helpers.
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
  }
}
