/*
 * Wires eleven dependencies into a UserActionViewModel. injectMembers walks the class chain from
 * the top: the preference through the base injector, setting and gift services through the setting
 * injector, store services through the internal-product injector, then seven more fields through
 * this class's own setters. Reusing those static setters relies on UserActionViewModel being an
 * InternalProductViewModel, which is a SettingViewModel and a BaseViewModel. Each provider is held
 * from construction and read once per injectMembers call.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppSharedPreference;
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

/**
 * The fields hold providers, not values, so objects are obtained only at injection time, and
 * whether each injection gets a fresh or a shared object is decided by the provider.
 */
public final class UserActionViewModel_MembersInjector implements MembersInjector<UserActionViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  /**
   * All eleven parameter types differ, so a call with two arguments swapped fails to compile
   * rather than wiring the wrong service into a field.
   */
  public UserActionViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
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

  /**
   * Takes the same eleven providers in the same order as the constructor and only wraps them; no
   * get() is called here.
   */
  public static MembersInjector<UserActionViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider) {
    return new UserActionViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider);
  }

  @Override
  public void injectMembers(UserActionViewModel instance) {
    // Inherited fields are written first and the class's own after; if any get() throws, the
    // fields already written stay set and the rest keep their old values, so a failed injection
    // can leave the instance partly wired.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    // The seven remaining writes follow the order of the provider fields, each through a setter of
    // this class.
    injectUserServices(instance, userServicesProvider.get());
    injectFriendServices(instance, friendServicesProvider.get());
    injectInterestServices(instance, interestServicesProvider.get());
    injectAdManager(instance, adManagerProvider.get());
    injectDocumentServices(instance, documentServicesProvider.get());
    injectChatServices(instance, chatServicesProvider.get());
    injectEventServices(instance, eventServicesProvider.get());
  }

  public static void injectUserServices(UserActionViewModel instance, UserServices userServices) {
    instance.userServices = userServices;
  }

  public static void injectFriendServices(UserActionViewModel instance,
      FriendServices friendServices) {
    instance.friendServices = friendServices;
  }

  public static void injectInterestServices(UserActionViewModel instance,
      InterestServices interestServices) {
    instance.interestServices = interestServices;
  }

  /**
   * Mirrors the ad manager setter in Moco360ApplicationViewModel's injector but takes a
   * UserActionViewModel, so the two setters cannot be swapped at a call site.
   */
  public static void injectAdManager(UserActionViewModel instance, AdManager adManager) {
    instance.adManager = adManager;
  }

  public static void injectDocumentServices(UserActionViewModel instance,
      DocumentServices documentServices) {
    instance.documentServices = documentServices;
  }

  public static void injectChatServices(UserActionViewModel instance, ChatServices chatServices) {
    instance.chatServices = chatServices;
  }

  /**
   * This is the last write in injectMembers; calling this setter on its own changes only
   * eventServices and leaves the other ten fields untouched.
   */
  public static void injectEventServices(UserActionViewModel instance, EventServices eventServices) {
    instance.eventServices = eventServices;
  }
}
