/*
 * Fills the dependency fields of a BagViewModel after it has been constructed, following Dagger's
 * members-injection contract. The constructor, or the create factory, stores fourteen providers.
 * Each injectMembers call then pulls one value from each provider and hands it to a static setter;
 * most of these setters live on other injector classes and the last one lives on this class. The
 * setters run in a fixed order, from the shared preference first to the bag services last. One
 * provider feeds two different store-service fields.
 */
package com.pririlin.moco360.bag.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppBillingClient;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector;
import com.pririlin.moco360.service.BagServices;
import com.pririlin.moco360.service.ChatServices;
import com.pririlin.moco360.service.DocumentServices;
import com.pririlin.moco360.service.EventServices;
import com.pririlin.moco360.service.FriendServices;
import com.pririlin.moco360.service.GiftServices;
import com.pririlin.moco360.service.InterestServices;
import com.pririlin.moco360.service.SettingServices;
import com.pririlin.moco360.service.StoreServices;
import com.pririlin.moco360.service.UserServices;
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state besides the providers, so one injector can serve any number of view-model
 * instances, and nothing is resolved until injectMembers runs.
 */
public final class BagViewModel_MembersInjector implements MembersInjector<BagViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  /**
   * Read twice per injection, once for the internal-product store field and once for the
   * in-app-product store field. Whether both fields receive the same object depends on how this
   * provider is scoped.
   */
  private final Provider<StoreServices> mStoreServicesAndStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  private final Provider<BagServices> bagServicesProvider;

  /**
   * Stores the providers without calling them or checking them for null, so a null provider only
   * fails, with a NullPointerException, when injectMembers first calls get on it.
   */
  public BagViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider,
      Provider<BagServices> bagServicesProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
    this.mStoreServicesAndStoreServicesProvider = mStoreServicesAndStoreServicesProvider;
    this.userServicesProvider = userServicesProvider;
    this.friendServicesProvider = friendServicesProvider;
    this.interestServicesProvider = interestServicesProvider;
    this.adManagerProvider = adManagerProvider;
    this.documentServicesProvider = documentServicesProvider;
    this.chatServicesProvider = chatServicesProvider;
    this.eventServicesProvider = eventServicesProvider;
    this.appBillingClientProvider = appBillingClientProvider;
    this.appVerifyProductProvider = appVerifyProductProvider;
    this.bagServicesProvider = bagServicesProvider;
  }

  /**
   * Static factory that forwards the fourteen providers unchanged to the constructor and returns
   * the injector typed as the Dagger interface.
   */
  public static MembersInjector<BagViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider,
      Provider<BagServices> bagServicesProvider) {
    return new BagViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesAndStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider, bagServicesProvider);
  }

  /**
   * Calls get on each provider at injection time rather than at construction, so every injected
   * instance receives whatever the providers yield at that moment. Each value is assigned straight
   * to a field of the instance by the matching static setter.
   */
  @Override
  public void injectMembers(BagViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // Calls get on the same store-services provider a second time, this time for a different field
    // than the earlier store-services call.
    InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
    // Only the bag-services field is set through this class's own setter; the other thirteen
    // values go through setters declared on other injector classes.
    injectBagServices(instance, bagServicesProvider.get());
  }

  /**
   * Public and static, so it can be called without an injector instance. It writes the field
   * directly, which requires bagServices to be visible from this package, and it does no null
   * check, so a null argument leaves the field null.
   */
  public static void injectBagServices(BagViewModel instance, BagServices bagServices) {
    instance.bagServices = bagServices;
  }
}
