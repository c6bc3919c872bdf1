/*
 * Fills the injectable fields of a DirectVideoChatViewModel after construction, using thirteen
 * providers stored by the constructor or create. injectMembers runs the same base, setting,
 * internal product and user action writes as the login and interest injectors, then three in-app
 * product writes: store services, billing client and product verifier. One StoreServices provider
 * feeds two fields, the internal product mStoreServices and the in-app product storeServices, so
 * it is read twice per call. Whether both fields end up holding one object or two depends on how
 * that provider is bound.
 */
package com.pririlin.moco360.main.discover.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppBillingClient;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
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
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DirectVideoChatViewModel_MembersInjector implements MembersInjector<DirectVideoChatViewModel> {
  // The field order mirrors the constructor parameters, and the first eleven fields match the
  // login injector.
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  // Shared by two injection steps, which is why the name is combined. There is one StoreServices
  // parameter, not two.
  private final Provider<StoreServices> mStoreServicesAndStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  // The billing client and product verifier providers are used only by the in-app product steps at
  // the end of injectMembers.
  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  // Takes thirteen providers, one fewer than the number of writes in injectMembers, because the
  // store services provider serves two fields. The types are all distinct, so the compiler checks
  // the argument order.
  public DirectVideoChatViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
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
  }

  // Forwards all thirteen providers to the constructor in the same order.
  public static MembersInjector<DirectVideoChatViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    return new DirectVideoChatViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesAndStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
  }

  @Override
  public void injectMembers(DirectVideoChatViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // First read of the shared store provider, written to mStoreServices.
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // A second, separate get on the same provider, written to storeServices. For an unscoped
    // binding this can be a different object from the one set above.
    InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    // The verifier is set last. The three in-app steps run only after every user action field has
    // been filled.
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }
}
