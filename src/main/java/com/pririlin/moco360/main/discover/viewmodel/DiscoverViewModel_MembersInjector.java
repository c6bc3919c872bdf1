/*
 * Fills the injectable fields of a DiscoverViewModel after it has been built, implementing
 * Dagger's MembersInjector contract. Thirteen providers are captured at construction and none of
 * them is resolved then. Each injectMembers call asks every provider for a value and hands it to
 * the static inject helper of the matching *_MembersInjector class for BaseViewModel,
 * SettingViewModel, InternalProductViewModel, UserActionViewModel and InAppProductViewModel, in
 * that order. The store services provider is asked twice per call, once for each of the two fields
 * it supplies.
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

/**
 * Every field is final and set only by the constructor, so one injector can be applied to many
 * view models.
 */
public final class DiscoverViewModel_MembersInjector implements MembersInjector<DiscoverViewModel> {
  /**
   * Supplies the shared-preference wrapper passed to the BaseViewModel helper, the first value set
   * on each injection.
   */
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> mSettingServicesProvider;

  private final Provider<GiftServices> mGiftServicesProvider;

  // Feeds both InternalProductViewModel.mStoreServices and InAppProductViewModel's store services
  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> mUserServicesProvider;

  private final Provider<FriendServices> mFriendServicesProvider;

  private final Provider<InterestServices> mInterestServicesProvider;

  private final Provider<AdManager> mAdManagerProvider;

  private final Provider<DocumentServices> mDocumentServicesProvider;

  private final Provider<ChatServices> mChatServicesProvider;

  private final Provider<EventServices> mEventServicesProvider;

  private final Provider<AppBillingClient> appBillingClientProvider;

  private final Provider<AppVerifyProduct> appVerifyProductProvider;

  /**
   * Stores each provider as given and checks none for null; a null provider fails later, with a
   * NullPointerException, when injectMembers calls get() on it.
   */
  public DiscoverViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> mSettingServicesProvider,
      Provider<GiftServices> mGiftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> mUserServicesProvider,
      Provider<FriendServices> mFriendServicesProvider,
      Provider<InterestServices> mInterestServicesProvider,
      Provider<AdManager> mAdManagerProvider,
      Provider<DocumentServices> mDocumentServicesProvider,
      Provider<ChatServices> mChatServicesProvider,
      Provider<EventServices> mEventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.mSettingServicesProvider = mSettingServicesProvider;
    this.mGiftServicesProvider = mGiftServicesProvider;
    this.mStoreServicesProvider = mStoreServicesProvider;
    this.mUserServicesProvider = mUserServicesProvider;
    this.mFriendServicesProvider = mFriendServicesProvider;
    this.mInterestServicesProvider = mInterestServicesProvider;
    this.mAdManagerProvider = mAdManagerProvider;
    this.mDocumentServicesProvider = mDocumentServicesProvider;
    this.mChatServicesProvider = mChatServicesProvider;
    this.mEventServicesProvider = mEventServicesProvider;
    this.appBillingClientProvider = appBillingClientProvider;
    this.appVerifyProductProvider = appVerifyProductProvider;
  }

  /**
   * Static factory that forwards its thirteen arguments, in the same order, to the constructor.
   * Returning the MembersInjector interface lets callers hold the injector without naming this
   * class.
   */
  public static MembersInjector<DiscoverViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> mSettingServicesProvider,
      Provider<GiftServices> mGiftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> mUserServicesProvider,
      Provider<FriendServices> mFriendServicesProvider,
      Provider<InterestServices> mInterestServicesProvider,
      Provider<AdManager> mAdManagerProvider,
      Provider<DocumentServices> mDocumentServicesProvider,
      Provider<ChatServices> mChatServicesProvider,
      Provider<EventServices> mEventServicesProvider,
      Provider<AppBillingClient> appBillingClientProvider,
      Provider<AppVerifyProduct> appVerifyProductProvider) {
    return new DiscoverViewModel_MembersInjector(appSharedPrefProvider, mSettingServicesProvider, mGiftServicesProvider, mStoreServicesProvider, mUserServicesProvider, mFriendServicesProvider, mInterestServicesProvider, mAdManagerProvider, mDocumentServicesProvider, mChatServicesProvider, mEventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
  }

  /**
   * Resolves dependencies afresh on every call, so the injected values follow each binding's scope
   * rather than anything cached here. If any get() throws, the fields set by earlier lines stay
   * set and later ones stay unset, which leaves the instance partly injected.
   */
  @Override
  public void injectMembers(DiscoverViewModel instance) {
    // The base-level preference wrapper goes in ahead of the setting, product, user-action and
    // in-app-product fields below.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, mSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, mGiftServicesProvider.get());
    // This get() and the one for InAppProductViewModel below are separate requests. The two fields
    // share one StoreServices only if its binding returns the same instance each time; an unscoped
    // binding may yield two distinct instances.
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    // The seven UserActionViewModel helpers, from here through event services, each take the value
    // from their own provider.
    UserActionViewModel_MembersInjector.injectUserServices(instance, mUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, mFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, mInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, mAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, mDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, mChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, mEventServicesProvider.get());
    // This is the second read of mStoreServicesProvider, matching the one made for
    // InternalProductViewModel above.
    InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
    // This is the last step; once it returns, every field handled by this injector has been
    // assigned.
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
  }
}
