/*
 * Fills the injectable fields of an already constructed GeneralViewModel, taking each value from
 * one of eleven Provider objects fixed when the injector is built. injectMembers makes one get()
 * call per provider and passes the result to static setter helpers in four other injector classes:
 * BaseViewModel, SettingViewModel, InternalProductViewModel and UserActionViewModel. The providers
 * are the only state, so one injector can serve any number of instances.
 */
package com.pririlin.moco360.setting.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector;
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
 * Implements Dagger's MembersInjector, so the caller must create the GeneralViewModel first and
 * then call injectMembers on it to fill its fields.
 */
public final class GeneralViewModel_MembersInjector implements MembersInjector<GeneralViewModel> {
  /**
   * Every provider field is final and assigned only in the constructor, so the set of bindings
   * cannot change after the injector is built.
   */
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  /**
   * The m prefix matches the helper injectMStoreServices that this provider feeds.
   */
  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  /**
   * Stores the providers without calling them, so no dependency is obtained until injectMembers
   * runs; each parameter has a distinct Provider type, so passing arguments in the wrong order
   * fails to compile.
   */
  public GeneralViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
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

  /**
   * Static factory typed to the interface; it builds the same injector as the constructor and
   * passes the arguments through in the same order.
   */
  public static MembersInjector<GeneralViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider) {
    return new GeneralViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider);
  }

  /**
   * Each get() runs at injection time, so every field receives whatever the binding yields at that
   * moment; if a provider throws, the exception stops the method and every later field stays
   * unset.
   */
  @Override
  public void injectMembers(GeneralViewModel instance) {
    // The shared-preference object is set first, before the settings, store and user-action
    // groups.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    // Settings and gift services are set through the pair of helpers in
    // SettingViewModel_MembersInjector.
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // This and the following helper classes are written fully qualified because they are not
    // imported.
    com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    // The last seven values (user, friend, interest, ad manager, document, chat and event) all go
    // through UserActionViewModel_MembersInjector helpers.
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
  }
}
