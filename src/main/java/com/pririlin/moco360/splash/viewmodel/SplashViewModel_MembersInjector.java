/*
 * Fills the injectable fields of an already constructed SplashViewModel from thirteen providers
 * that are stored when the injector is built. injectMembers works through the same helper groups
 * that other view-model injectors use (base, settings, internal product, user actions) and then
 * calls InAppProductViewModel's own static setters for the store, billing and verification fields.
 * storeServicesProvider is read twice, once for each of two store fields. Apart from the
 * providers, no state is kept between calls.
 */
package com.pririlin.moco360.splash.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppBillingClient;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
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
 * Implements Dagger's MembersInjector, so the SplashViewModel must already exist when
 * injectMembers is called.
 */
public final class SplashViewModel_MembersInjector implements MembersInjector<SplashViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  /**
   * Feeds two fields: the one set by the InternalProductViewModel helper and the one set by the
   * InAppProductViewModel helper.
   */
  private final Provider<StoreServices> storeServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  /**
   * The billing client and the product verifier are used only by the InAppProductViewModel setters
   * at the end of injectMembers.
   */
  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  /**
   * Stores all thirteen providers without calling them; because each parameter has a distinct
   * Provider type, arguments passed in the wrong order fail to compile.
   */
  public SplashViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider, Provider<StoreServices> storeServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
    this.storeServicesProvider = storeServicesProvider;
    this.userServicesProvider = userServicesProvider;
    this.friendServicesProvider = friendServicesProvider;
    this.interestServicesProvider = interestServicesProvider;
    this.adManagerProvider = adManagerProvider;
    this.documentServicesProvider = documentServicesProvider;
    this.chatServicesProvider = chatServicesProvider;
    this.eventServicesProvider = eventServicesProvider;
    this.appBillingClientProvider = appBillingClientProvider;
    this.appVerifyProductProvider = appVerifyProductProvider;
  }

  /**
   * Static factory typed to the interface, producing the same injector as the constructor with the
   * arguments in the same order.
   */
  public static MembersInjector<SplashViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> storeServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    return new SplashViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, storeServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
  }

  /**
   * Values are obtained when this method runs, not when the injector is built; if a provider
   * throws, every field after that point stays unset.
   */
  @Override
  public void injectMembers(SplashViewModel instance) {
    // The base preference object goes in first and the store-level fields go in last.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    // Only BaseViewModel_MembersInjector is imported, so the other helper classes are written
    // fully qualified.
    com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // This is the first of two get() calls on storeServicesProvider; unless the binding returns a
    // shared object, the two store fields can hold different instances.
    com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector.injectMStoreServices(instance, storeServicesProvider.get());
    // Seven user-action values follow, all set through UserActionViewModel_MembersInjector.
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // These three setters take an InAppProductViewModel parameter, which compiles here only
    // because SplashViewModel is a subclass of it.
    com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector.injectStoreServices(instance, storeServicesProvider.get());
    // The billing client and the product verifier are passed to the setters in the order the
    // constructor received them.
    com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }
}
