/*
 * Dagger members injector for ProfileViewModel: it keeps thirteen providers and, when
 * injectMembers runs on an already constructed instance, asks each provider for a value and passes
 * it to a static inject method of another class's members injector (base, setting,
 * internal-product, user-action and in-app-product view models). Those methods accept the
 * ProfileViewModel instance, so one injector fills members declared across several view model
 * types. The store services provider is the only one read twice, feeding two separate
 * store-service members. Providers are stored at construction; no value is fetched until
 * injection.
 */
package com.pririlin.moco360.profile.viewmodel;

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
 * Immutable after construction; the only state is the provider references, so one injector can
 * fill any number of ProfileViewModel instances.
 */
public final class ProfileViewModel_MembersInjector implements MembersInjector<ProfileViewModel> {

    /**
     * Each field holds a factory, not a value; get() is deferred until injectMembers, so a
     * dependency is resolved per injection rather than once when the injector is built.
     */
    private final Provider<AppSharedPreference> appSharedPrefProvider;
    private final Provider<SettingServices> settingServicesProvider;

    private final Provider<GiftServices> giftServicesProvider;

    /**
     * Shared by the internal-product and in-app-product store members; whether both receive the
     * same object depends on how the provider resolves each get() call.
     */
    private final Provider<StoreServices> mStoreServicesAndStoreServicesProvider;

    private final Provider<UserServices> userServicesProvider;

    private final Provider<FriendServices> friendServicesProvider;

    private final Provider<InterestServices> interestServicesProvider;

    private  final Provider<AdManager> adManagerProvider;

    private final Provider<DocumentServices> documentServicesProvider;

    private final Provider<ChatServices> chatServicesProvider;

    private final Provider<EventServices> eventServicesProvider;

    private final Provider<AppBillingClient> appBillingClientProvider;
    private final Provider<AppVerifyProduct> appVerifyProductProvider;


    /**
     * Only stores the references with no null checks; a null provider fails later with a
     * NullPointerException when injectMembers calls get() on it.
     */
    public ProfileViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider, Provider<SettingServices> settingServicesProvider, Provider<GiftServices> giftServicesProvider, Provider<StoreServices> mStoreServicesAndStoreServicesProvider, Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider, Provider<InterestServices> interestServicesProvider, Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider, Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider, Provider<AppBillingClient> appBillingClientProvider, Provider<AppVerifyProduct> appVerifyProductProvider) {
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


    /**
     * Static factory that forwards its arguments in the same positional order as the constructor;
     * the parameter spelled interestServicesProvide is the one placed in the interest services
     * slot.
     */
    public static MembersInjector<ProfileViewModel> create(Provider<AppSharedPreference> appSharedPrefProvider, Provider<SettingServices> settingServicesProvider, Provider<GiftServices> giftServicesProvider, Provider<StoreServices> mStoreServicesAndStoreServicesProvider, Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider, Provider<InterestServices> interestServicesProvide, Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider, Provider<ChatServices> chatServicesProvider, Provider<EventServices> eventServicesProvider, Provider<AppBillingClient> appBillingClientProvider, Provider<AppVerifyProduct> appVerifyProductProvider) {
        return new ProfileViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesAndStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvide, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, appBillingClientProvider, appVerifyProductProvider);
    }


    /**
     * Each provider is asked for a value at this point, in the order below; a provider that throws
     * stops injection, leaving later members unset on the instance.
     */
    @Override
    public void injectMembers(ProfileViewModel instance) {
        // Base members come first, then setting, internal-product, user-action and finally
        // in-app-product members, so a later inject call sees earlier members already assigned.
        BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
        SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
        SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
        // First read of the shared store provider, assigned to the member injected as
        // mStoreServices.
        InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
        UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
        UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
        UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
        UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
        UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
        UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
        UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
        // Second get() on the same store provider, assigned to a different member named
        // storeServices.
        InAppProductViewModel_MembersInjector.injectStoreServices(instance, mStoreServicesAndStoreServicesProvider.get());
        InAppProductViewModel_MembersInjector.injectAppBillingClient(instance, appBillingClientProvider.get());
        InAppProductViewModel_MembersInjector.injectAppVerifyProduct(instance, appVerifyProductProvider.get());


    }


}
