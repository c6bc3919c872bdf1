/*
 * Completes a VideoChatViewModel after construction by assigning its injected fields through
 * Dagger's MembersInjector interface. The constructor only records thirteen providers, and values
 * are pulled from them when injectMembers runs. Each value is passed to a static helper on the
 * *_MembersInjector classes for BaseViewModel, SettingViewModel, InternalProductViewModel,
 * UserActionViewModel and InAppProductViewModel. Those helpers are called in a fixed sequence,
 * base preferences first and in-app billing last. The StoreServices provider is read twice per
 * call because two different fields take its value.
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
 * Holds no state beyond its final providers, so the same injector can be applied to any number of
 * VideoChatViewModel objects.
 */
public final class VideoChatViewModel_MembersInjector implements MembersInjector<VideoChatViewModel> {
    /**
     * Source of the preference wrapper passed to BaseViewModel's helper at the start of each
     * injection.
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

    /**
     * Read by the InAppProductViewModel helpers, together with appVerifyProductProvider, at the
     * end of each injection.
     */
    private final Provider<AppBillingClient> appBillingClientProvider;

    private final Provider<AppVerifyProduct> appVerifyProductProvider;

    /**
     * Keeps each argument unchanged and checks none of them. A null provider is only noticed when
     * injectMembers calls get() on it and a NullPointerException is thrown.
     */
    public VideoChatViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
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
     * Thin factory over the constructor that passes the thirteen providers straight through in the
     * same order. It exposes the result only as a MembersInjector of VideoChatViewModel.
     */
    public static MembersInjector<VideoChatViewModel> create(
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
        return new VideoChatViewModel_MembersInjector(appSharedPrefProvider, mSettingServicesProvider, mGiftServicesProvider, mStoreServicesProvider, mUserServicesProvider, mFriendServicesProvider, mInterestServicesProvider, mAdManagerProvider, mDocumentServicesProvider, mChatServicesProvider, mEventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
    }

    /**
     * Does no caching of its own: every call issues fourteen get() requests across thirteen
     * providers, so whether a dependency is new or shared is decided by each binding's scope.
     * Calls run top to bottom with no rollback, so an exception from one get() leaves the fields
     * assigned above it in place and those below it unassigned.
     */
    @Override
    public void injectMembers(VideoChatViewModel instance) {
        // This is the first assignment of the sequence, so the preference wrapper is set before
        // any service field.
        BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
        SettingViewModel_MembersInjector.injectSettingServices(instance, mSettingServicesProvider.get());
        SettingViewModel_MembersInjector.injectGiftServices(instance, mGiftServicesProvider.get());
        // This is one of two reads of the StoreServices provider in this method. Because each
        // get() is its own request, an unscoped binding may hand this field and the
        // InAppProductViewModel one different instances.
        InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
        // The UserActionViewModel block, running through event services, fills seven fields, each
        // from its own provider.
        UserActionViewModel_MembersInjector.injectUserServices(instance, mUserServicesProvider.get());
        UserActionViewModel_MembersInjector.injectFriendServices(instance, mFriendServicesProvider.get());
        UserActionViewModel_MembersInjector.injectInterestServices(instance, mInterestServicesProvider.get());
        UserActionViewModel_MembersInjector.injectAdManager(instance, mAdManagerProvider.get());
        UserActionViewModel_MembersInjector.injectDocumentServices(instance, mDocumentServicesProvider.get());
        UserActionViewModel_MembersInjector.injectChatServices(instance, mChatServicesProvider.get());
        UserActionViewModel_MembersInjector.injectEventServices(instance, mEventServicesProvider.get());
        // This is the second StoreServices request; the two fields hold the same object only when
        // the binding returns one instance for every request.
        InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesProvider.get());
        InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
        // This is the final assignment; after it returns, all fields this injector covers are set.
        InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());
    }
}
