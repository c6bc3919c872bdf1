/*
 * Fills the injectable fields of an already constructed InAppProductViewModel from thirteen
 * providers that are stored at construction. injectMembers first sets the fields handled by other
 * injector classes (base, settings, internal product, user actions) and then calls three public
 * static setters declared here for the store, billing and verification fields. SplashViewModel's
 * injector also calls these setters, so changing their names or parameters affects that class as
 * well. storeServicesProvider is read twice per injection.
 */
package com.pririlin.moco360.store.viewmodel;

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
 * Implements Dagger's MembersInjector, so the instance must exist before injectMembers is called.
 */
public final class InAppProductViewModel_MembersInjector implements MembersInjector<InAppProductViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  /**
   * Read twice by injectMembers, once for the InternalProductViewModel store field and once for
   * this class's own storeServices field.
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
   * Used only by injectAppBillingClient, which runs near the end of injectMembers.
   */
  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  /**
   * Keeps the providers without calling them; because each parameter has a distinct Provider type,
   * argument order mistakes fail to compile.
   */
  public InAppProductViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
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
   * Static factory typed to the interface; it yields the same injector as calling the constructor
   * directly.
   */
  public static MembersInjector<InAppProductViewModel> create(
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
    return new InAppProductViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, storeServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
  }

  /**
   * Every get() runs at injection time; if a provider throws, the method stops and every later
   * field, including the three declared by this class, stays unset.
   */
  @Override
  public void injectMembers(InAppProductViewModel instance) {
    // The preference object is set first and this class's own three fields are set last.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // This is the first of two get() calls on storeServicesProvider, so whether the two store
    // fields share one object depends on the binding.
    com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector.injectMStoreServices(instance, storeServicesProvider.get());
    // Seven user-action values follow, all set through UserActionViewModel_MembersInjector
    // helpers.
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // The setters below write the fields directly, so those fields must be visible within this
    // package.
    injectStoreServices(instance, storeServicesProvider.get());
    injectAppBillingClient(instance, appBillingClientProvider.get());
    injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }

  /**
   * Public and static so that other injectors, such as SplashViewModel's, can set this field on a
   * subclass instance without creating this injector.
   */
  public static void injectStoreServices(InAppProductViewModel instance,
      StoreServices storeServices) {
    // Assigns the value as given with no null check, so a null from the provider reaches the field
    // unchanged.
    instance.storeServices = storeServices;
  }

  /**
   * Same direct assignment for the billing client, with no check on the value.
   */
  public static void injectAppBillingClient(InAppProductViewModel instance,
      AppBillingClient appBillingClient) {
    instance.appBillingClient = appBillingClient;
  }

  /**
   * Same direct assignment for the product verifier; SplashViewModel's injector also calls this
   * setter.
   */
  public static void injectAppVerifyProduct(InAppProductViewModel instance,
      AppVerifyProduct appVerifyProduct) {
    instance.appVerifyProduct = appVerifyProduct;
  }
}
