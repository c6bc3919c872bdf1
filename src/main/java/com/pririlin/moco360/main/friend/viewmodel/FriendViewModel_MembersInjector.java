/*
 * Fills the dependency fields of an already constructed FriendViewModel from thirteen providers.
 * It follows the blocked-user injector's pattern but adds three in-app product members: a billing
 * client, a product verifier and a second store-service member. Construction only stores the
 * providers. Each injectMembers call then reads them and passes the values to static setter
 * helpers on five shared injector classes, finishing with the
 * InAppProductViewModel_MembersInjector ones.
 */
package com.pririlin.moco360.main.friend.viewmodel;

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
public final class FriendViewModel_MembersInjector implements MembersInjector<FriendViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  // One StoreServices provider feeds two members, injectMStoreServices and injectStoreServices,
  // which is why its name joins both.
  private final Provider<StoreServices> mStoreServicesAndStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  // The billing and verification providers are read only by the final two
  // InAppProductViewModel_MembersInjector calls.
  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  // Stores all thirteen providers without null checks. A null provider fails with a
  // NullPointerException only when injectMembers calls get() on it.
  public FriendViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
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

  // Returns the interface type and forwards the thirteen providers in constructor order. The
  // shared store provider is passed once and reused inside the injector.
  public static MembersInjector<FriendViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesAndStoreServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    return new FriendViewModel_MembersInjector(
        appSharedPrefProvider,
        settingServicesProvider,
        giftServicesProvider,
        mStoreServicesAndStoreServicesProvider,
        userServicesProvider,
        friendServicesProvider,
        interestServicesProvider,
        adManagerProvider,
        documentServicesProvider,
        chatServicesProvider,
        eventServicesProvider,
        appBillingClientProvider,
        appVerifyProductProvider);
  }

  // Performs fourteen writes from thirteen providers. The first eleven follow the blocked-user
  // injector's order, and the three in-app product members come after them. A throw from any get()
  // or setter stops the sequence, leaving earlier members set and later ones as they were. A
  // failure in the shared part therefore also leaves every in-app product member unset.
  @Override
  public void injectMembers(FriendViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // This is the first read of the shared store provider.
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // The shared store provider's get() runs a second time here. Whether this member and the one
    // set by injectMStoreServices hold the same object depends on that provider, not on this
    // class.
    InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
    // These last two values come from providers that no other step reads.
    InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }
}
