/*
 * Fills the fields of an already built MainFragmentViewModel that belong to several layers of view
 * model types, using thirteen providers stored at construction. injectMembers passes each
 * provider's value to the injector of the type that declares the field: the base view model first,
 * then the setting, internal product, user action and in-app product injectors. Nothing is fetched
 * until injectMembers runs, and each run calls get() again, so whether two injected objects share
 * a value depends on how each provider is bound.
 */
package com.pririlin.moco360.main.viewmodel;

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

public final class MainFragmentViewModel_MembersInjector implements MembersInjector<MainFragmentViewModel> {
  /**
   * Holding providers rather than values means each injection asks for its values at call time.
   */
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  /**
   * The setting and gift providers both feed the setting view model layer.
   */
  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  private final Provider<StoreServices> storeServicesProvider;

  /**
   * The user, friend, interest, ad manager, document, chat and event providers all feed values
   * that the user action view model injector sets.
   */
  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  /**
   * Only stores the providers; it calls none of them and checks none for null, so a null provider
   * fails later, with a NullPointerException, when injectMembers calls get() on it.
   */
  public MainFragmentViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider,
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
   * Static factory with the same parameter order as the constructor; because each Provider has a
   * different type argument, passing two of them in swapped order does not compile.
   */
  public static MembersInjector<MainFragmentViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider, Provider<StoreServices> storeServicesProvider,
      Provider<UserServices> userServicesProvider,
      Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider,
      Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    return new MainFragmentViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, storeServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
  }

  @Override
  public void injectMembers(MainFragmentViewModel instance) {
    // One call per injected value, grouped by the type that declares the field and running from
    // the base view model to the most specific layer.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    // The store provider is read here for the internal product layer and read again further down
    // for the in-app product layer, so the two fields get the results of two separate get() calls.
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, storeServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // Second get() on the store provider; both fields hold the same object only if the provider
    // returns a shared instance.
    InAppProductViewModel_MembersInjector.injectStoreServices(instance, storeServicesProvider.get());
    // The billing client and product verifier go only to the in-app product layer, which is filled
    // last.
    InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }
}
