/*
 * Builds and holds the application's object graph: a Builder collects four module objects, the
 * constructor turns them into seventeen memoizing providers, and each inject overload copies
 * values from those providers into the fields of one kind of target object. initialize must wire
 * the providers in dependency order (shared preferences, then the HTTP client, then Retrofit, then
 * the ten service interfaces) because each factory receives its upstream provider fields when it
 * is created. No dependency is built during wiring: the first get() on a provider builds the
 * value, and every later get() on the same component returns that same instance. As a result, all
 * objects injected from one component share one set of services, billing client, verifier, ad
 * manager and preferences, while a component from another build() call gets its own set.
 */
package com.pririlin.moco360.di.component;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.bag.viewmodel.BagViewModel;
import com.pririlin.moco360.bag.viewmodel.BagViewModel_MembersInjector;
import com.pririlin.moco360.base.model.AppBillingClient;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.AppVerifyProduct;
import com.pririlin.moco360.base.model.HttpRequestInterceptor;
import com.pririlin.moco360.base.view.Moco360Application;
import com.pririlin.moco360.base.view.Moco360Application_MembersInjector;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.InternalProductViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.Moco360ApplicationViewModel;
import com.pririlin.moco360.base.viewmodel.Moco360ApplicationViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.NavigationNotificationViewModel;
import com.pririlin.moco360.base.viewmodel.SettingViewModel_MembersInjector;
import com.pririlin.moco360.base.viewmodel.UserActionViewModel_MembersInjector;
import com.pririlin.moco360.di.module.AdModule;
import com.pririlin.moco360.di.module.AdModule_ProvideAdManagerFactory;
import com.pririlin.moco360.di.module.ApplicationModule;
import com.pririlin.moco360.di.module.ApplicationModule_ProvideAppBillingClientFactory;
import com.pririlin.moco360.di.module.ApplicationModule_ProvideAppSharedPreferenceFactory;
import com.pririlin.moco360.di.module.ApplicationModule_ProvideAppVerifyProductFactory;
import com.pririlin.moco360.di.module.NetworkModule;
import com.pririlin.moco360.di.module.NetworkModule_ProvideHttpRequestInterceptorFactory;
import com.pririlin.moco360.di.module.NetworkModule_ProvideOkHttpClientFactory;
import com.pririlin.moco360.di.module.NetworkModule_ProvideRetrofitFactory;
import com.pririlin.moco360.di.module.ServiceModule;
import com.pririlin.moco360.di.module.ServiceModule_ProvideBagServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideChatServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideDocumentServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideEventServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideFriendServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideGiftServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideInterestServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideSettingServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideStoreServicesFactory;
import com.pririlin.moco360.di.module.ServiceModule_ProvideUserServicesFactory;
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel;
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel_MembersInjector;
import com.pririlin.moco360.interest.viewmodel.InterestViewModel;
import com.pririlin.moco360.login.viewmodel.LoginViewModel;
import com.pririlin.moco360.login.viewmodel.LoginViewModel_MembersInjector;
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel;
import com.pririlin.moco360.main.discover.viewmodel.DiscoverViewModel;
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel;
import com.pririlin.moco360.main.friend.viewmodel.BlockedUserViewModel;
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel;
import com.pririlin.moco360.main.history.viewmodel.VideoChatHistoryViewModel;
import com.pririlin.moco360.main.message.viewmodel.ConversationDetailViewModel;
import com.pririlin.moco360.main.message.viewmodel.MessageViewModel;
import com.pririlin.moco360.main.message.viewmodel.MessageViewModel_MembersInjector;
import com.pririlin.moco360.main.view.MainActivity;
import com.pririlin.moco360.main.viewmodel.MainFragmentViewModel;
import com.pririlin.moco360.main.viewmodel.MainViewModel;
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel;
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
import com.pririlin.moco360.setting.viewmodel.GeneralViewModel;
import com.pririlin.moco360.setting.viewmodel.LanguageViewModel;
import com.pririlin.moco360.splash.viewmodel.SplashViewModel;
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel;
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel_MembersInjector;
import com.pririlin.moco360.welcome.viewmodel.WelcomeViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Implements ApplicationComponent, and instances exist only through Builder.build() because the
 * constructor is private. Unchecked warnings are silenced for the whole class, which only deals in
 * generic Provider fields filled from factory objects.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each provider field is assigned exactly once, in initialize, and holds a DoubleCheck wrapper.
   * The first get() builds the value under a lock and caches it, and every later get() returns the
   * cached object, so each field stands for one instance per component.
   */
  private Provider<AppBillingClient> provideAppBillingClientProvider;

  /**
   * Shared preferences need no other provider and sit at the root of the network chain. The
   * OkHttpClient and AppVerifyProduct factories capture this provider, and every view-model inject
   * method begins by injecting its value.
   */
  private Provider<AppSharedPreference> provideAppSharedPreferenceProvider;

  /**
   * Built from the network module and the shared-preference provider. Only the Retrofit factory
   * consumes it, so the client is first created when some service is first requested, not when the
   * component is built.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * One Retrofit instance backs all ten service providers. Each service factory captures this
   * provider rather than a built Retrofit object, so Retrofit exists only after the first service
   * get().
   */
  private Provider<Retrofit> provideRetrofitProvider;

  /**
   * Setting services reach their targets through the SettingViewModel injector, always alongside
   * gift services.
   */
  private Provider<SettingServices> provideSettingServicesProvider;

  private Provider<GiftServices> provideGiftServicesProvider;

  /**
   * Store services feed three consumers: the AppVerifyProduct factory and two separate injector
   * calls on the product-aware view models. All of them receive the same cached instance.
   */
  private Provider<StoreServices> provideStoreServicesProvider;

  /**
   * User services are injected through three different injectors: the user-action one,
   * AppFirebaseViewModel's own and Moco360ApplicationViewModel's own.
   */
  private Provider<UserServices> provideUserServicesProvider;

  private Provider<FriendServices> provideFriendServicesProvider;

  private Provider<InterestServices> provideInterestServicesProvider;

  /**
   * The ad manager depends only on the ad module, which build() requires the caller to set
   * explicitly.
   */
  private Provider<AdManager> provideAdManagerProvider;

  private Provider<DocumentServices> provideDocumentServicesProvider;

  private Provider<ChatServices> provideChatServicesProvider;

  private Provider<EventServices> provideEventServicesProvider;

  /**
   * The request interceptor depends only on the network module and is injected into LoginViewModel
   * alone. It is not captured by the OkHttpClient factory wired below.
   */
  private Provider<HttpRequestInterceptor> provideHttpRequestInterceptorProvider;

  /**
   * Combines store services, billing client and shared preferences. It is the only provider wired
   * from more than one upstream provider, so all three must already be assigned when initialize
   * reaches it.
   */
  private Provider<AppVerifyProduct> provideAppVerifyProductProvider;

  /**
   * Bag services are read only by the BagViewModel injection, so they stay unbuilt until a
   * BagViewModel is injected.
   */
  private Provider<BagServices> provideBagServicesProvider;

  /**
   * By the time this runs, Builder.build() has already rejected a missing application or ad module
   * and filled in defaults for the network and service modules. initialize can therefore read all
   * four modules without null checks.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a new, empty Builder on each call, so modules set on one builder never appear in
   * another.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wires every provider without building any object: each factory only captures its module and
   * its upstream provider fields. That makes the order of assignments significant, because a
   * factory created before its upstream field is assigned would capture a field that is still
   * null.
   */
  private void initialize(final Builder builder) {
    // Billing client and shared preferences need no other provider, so they can be wired first.
    // Both are captured later by the AppVerifyProduct factory, and shared preferences also by the
    // OkHttpClient factory.
    this.provideAppBillingClientProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideAppBillingClientFactory.create(builder.applicationModule));
    this.provideAppSharedPreferenceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideAppSharedPreferenceFactory.create(builder.applicationModule));
    // Must stay below the shared-preference assignment, because this factory captures that field
    // now. Moving it above would hand the factory a null field.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientFactory.create(
                builder.networkModule, provideAppSharedPreferenceProvider));
    // Retrofit captures the OkHttpClient provider. The first service get() therefore builds, in
    // turn, whichever of preferences, the HTTP client and Retrofit do not exist yet, each only
    // once.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                builder.networkModule, provideOkHttpClientProvider));
    // From here on, each service factory takes the same service module and the Retrofit provider.
    // Their relative order is free because no service depends on another, only on Retrofit, which
    // is assigned above.
    this.provideSettingServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideSettingServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideGiftServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideGiftServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideStoreServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideStoreServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideUserServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideUserServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideFriendServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideFriendServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideInterestServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideInterestServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    // The ad manager's place in this sequence is free, since it captures nothing but the ad
    // module.
    this.provideAdManagerProvider =
        DoubleCheck.provider(AdModule_ProvideAdManagerFactory.create(builder.adModule));
    // Document, chat and event services follow the same pattern as the services above and may be
    // moved anywhere below the Retrofit assignment.
    this.provideDocumentServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideDocumentServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideChatServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideChatServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    this.provideEventServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideEventServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
    // Like the ad manager, the interceptor captures only its module, so its position has no
    // ordering constraint.
    this.provideHttpRequestInterceptorProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideHttpRequestInterceptorFactory.create(builder.networkModule));
    // Must stay below the store-services, billing-client and shared-preference assignments it
    // captures. Moving it above any of them would wire the verifier with a null provider field.
    this.provideAppVerifyProductProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideAppVerifyProductFactory.create(
                builder.applicationModule,
                provideStoreServicesProvider,
                provideAppBillingClientProvider,
                provideAppSharedPreferenceProvider));
    // Bag services are wired last, but any position below the Retrofit assignment would work the
    // same.
    this.provideBagServicesProvider =
        DoubleCheck.provider(
            ServiceModule_ProvideBagServicesFactory.create(
                builder.serviceModule, provideRetrofitProvider));
  }

  /**
   * Every public inject overload below delegates to a private helper of the same name pattern and
   * discards the returned instance. Callers see the effect only through the fields set on their
   * own argument.
   */
  @Override
  public void inject(Moco360Application moco360Application) {
    injectMoco360Application(moco360Application);
  }

  @Override
  public void inject(LoginViewModel loginViewModel) {
    injectLoginViewModel(loginViewModel);
  }

  @Override
  public void inject(SplashViewModel splashViewModel) {
    injectSplashViewModel(splashViewModel);
  }

  @Override
  public void inject(InterestViewModel interestViewModel) {
    injectInterestViewModel(interestViewModel);
  }

  @Override
  public void inject(FriendViewModel friendViewModel) {
    injectFriendViewModel(friendViewModel);
  }

  @Override
  public void inject(ProfileViewModel profileViewModel) {
    injectProfileViewModel(profileViewModel);
  }

  @Override
  public void inject(BlockedUserViewModel blockedUserViewModel) {
    injectBlockedUserViewModel(blockedUserViewModel);
  }

  @Override
  public void inject(MainViewModel mainViewModel) {
    injectMainViewModel(mainViewModel);
  }

  @Override
  public void inject(WelcomeViewModel welcomeViewModel) {
    injectWelcomeViewModel(welcomeViewModel);
  }

  @Override
  public void inject(GeneralViewModel generalViewModel) {
    injectGeneralViewModel(generalViewModel);
  }

  @Override
  public void inject(VideoChatViewModel videoChatViewModel) {
    injectVideoChatViewModel(videoChatViewModel);
  }

  @Override
  public void inject(MessageViewModel messageViewModel) {
    injectMessageViewModel(messageViewModel);
  }

  @Override
  public void inject(ConversationDetailViewModel conversationDetailViewModel) {
    injectConversationDetailViewModel(conversationDetailViewModel);
  }

  @Override
  public void inject(InAppProductViewModel inAppProductViewModel) {
    injectInAppProductViewModel(inAppProductViewModel);
  }

  @Override
  public void inject(DiscoverViewModel discoverViewModel) {
    injectDiscoverViewModel(discoverViewModel);
  }

  @Override
  public void inject(AppFirebaseViewModel appFirebaseViewModel) {
    injectAppFirebaseViewModel(appFirebaseViewModel);
  }

  /**
   * Does nothing to the activity: no provider is read, so this call builds no object and sets no
   * field.
   */
  @Override
  public void inject(MainActivity mainActivity) {
  }

  @Override
  public void inject(VideoChatHistoryViewModel videoChatHistoryViewModel) {
    injectVideoChatHistoryViewModel(videoChatHistoryViewModel);
  }

  @Override
  public void inject(DirectVideoChatViewModel directVideoChatViewModel) {
    injectDirectVideoChatViewModel(directVideoChatViewModel);
  }

  @Override
  public void inject(Moco360ApplicationViewModel moco360ApplicationViewModel) {
    injectMoco360ApplicationViewModel(moco360ApplicationViewModel);
  }

  @Override
  public void inject(NavigationNotificationViewModel navigationNotificationViewModel) {
    injectNavigationNotificationViewModel(navigationNotificationViewModel);
  }

  @Override
  public void inject(LanguageViewModel languageViewModel) {
    injectLanguageViewModel(languageViewModel);
  }

  @Override
  public void inject(MainFragmentViewModel mainFragmentViewModel) {
    injectMainFragmentViewModel(mainFragmentViewModel);
  }

  @Override
  public void inject(BagViewModel bagViewModel) {
    injectBagViewModel(bagViewModel);
  }

  /**
   * The application object receives only the billing client. This get() builds the client on a
   * fresh component, and every view model that later asks for it receives the same object.
   */
  private Moco360Application injectMoco360Application(Moco360Application instance) {
    Moco360Application_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    return instance;
  }

  /**
   * Login receives shared preferences, setting and gift services, store services once, and the
   * seven user-action dependencies (user, friend, interest, ad manager, document, chat, event). It
   * then receives the HTTP request interceptor, which no other target gets.
   */
  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    // Shared preferences come first in every view-model method. On a fresh component this get()
    // builds them, so the first service get() further down only has to build the HTTP client,
    // Retrofit and that service.
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    // The interceptor injection is the only step that distinguishes Login from the shorter
    // user-action list used for Interest or BlockedUser.
    LoginViewModel_MembersInjector.injectHttpRequestInterceptor(
        instance, provideHttpRequestInterceptorProvider.get());
    return instance;
  }

  /**
   * Splash takes the full fourteen-call sequence: the user-action list without the interceptor,
   * plus three product fields from the InAppProductViewModel injector.
   */
  private SplashViewModel injectSplashViewModel(SplashViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    // Store services are injected a second time through another injector. Because the provider is
    // memoized, both fields end up pointing at the one instance injected a few calls earlier.
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    // By this point, the store services, billing client and preferences that the verifier's
    // factory captured have all been read in this method and are cached. The verifier itself is
    // built here on first use.
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Interest stops after the user-action list: preferences, setting and gift services, store
   * services once, and seven user-action dependencies, with no billing client or verifier. That is
   * eleven injector calls.
   */
  private InterestViewModel injectInterestViewModel(InterestViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    return instance;
  }

  /**
   * Friend uses the same fourteen calls as Splash. A Friend and a Splash view model injected from
   * one component therefore share all thirteen distinct objects involved.
   */
  private FriendViewModel injectFriendViewModel(FriendViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Profile repeats the fourteen-call sequence verbatim. The sequence is copied into each method
   * rather than shared, so a change to one injector must be repeated in every method that lists
   * it.
   */
  private ProfileViewModel injectProfileViewModel(ProfileViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * BlockedUser uses the eleven-call list, like Interest, and gets no product fields.
   */
  private BlockedUserViewModel injectBlockedUserViewModel(BlockedUserViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    return instance;
  }

  /**
   * Main uses the full fourteen-call sequence, including the second store-services injection and
   * the verifier.
   */
  private MainViewModel injectMainViewModel(MainViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Welcome gets only shared preferences. Injecting it on a fresh component builds nothing but the
   * preferences and leaves the whole network chain untouched.
   */
  private WelcomeViewModel injectWelcomeViewModel(WelcomeViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    return instance;
  }

  /**
   * General uses the eleven-call list that ends with event services and adds no product fields.
   */
  private GeneralViewModel injectGeneralViewModel(GeneralViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    return instance;
  }

  /**
   * VideoChat uses the full fourteen-call sequence shared with Splash, Friend, Profile and Main.
   */
  private VideoChatViewModel injectVideoChatViewModel(VideoChatViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * ConversationDetail gets only shared preferences; unlike Message, it receives no chat service
   * from this component.
   */
  private ConversationDetailViewModel injectConversationDetailViewModel(
      ConversationDetailViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    return instance;
  }

  /**
   * Message gets preferences and then the chat service through its own injector rather than the
   * user-action one. On a fresh component, this chat get() is what first builds the HTTP client
   * and Retrofit.
   */
  private MessageViewModel injectMessageViewModel(MessageViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    MessageViewModel_MembersInjector.injectMChatService(instance, provideChatServicesProvider.get());
    return instance;
  }

  /**
   * The in-app product view model takes the same fourteen calls as the other product-aware
   * targets, ending with the billing client and the verifier.
   */
  private InAppProductViewModel injectInAppProductViewModel(InAppProductViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Discover uses the full fourteen-call sequence.
   */
  private DiscoverViewModel injectDiscoverViewModel(DiscoverViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * The Firebase view model gets preferences plus user services, injected through its own
   * injector; no other service is set.
   */
  private AppFirebaseViewModel injectAppFirebaseViewModel(AppFirebaseViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    AppFirebaseViewModel_MembersInjector.injectUserServices(
        instance, provideUserServicesProvider.get());
    return instance;
  }

  /**
   * VideoChatHistory uses the eleven-call list, unlike VideoChat, which also gets the product
   * fields.
   */
  private VideoChatHistoryViewModel injectVideoChatHistoryViewModel(
      VideoChatHistoryViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    return instance;
  }

  /**
   * DirectVideoChat uses the full fourteen-call sequence, the same as VideoChat.
   */
  private DirectVideoChatViewModel injectDirectVideoChatViewModel(
      DirectVideoChatViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Gets preferences, user services, the verifier and the ad manager, all through its own injector
   * except preferences. Store services and the billing client are not set as fields, but building
   * the verifier relies on the providers its factory captured.
   */
  private Moco360ApplicationViewModel injectMoco360ApplicationViewModel(
      Moco360ApplicationViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    Moco360ApplicationViewModel_MembersInjector.injectUserServices(
        instance, provideUserServicesProvider.get());
    // On a fresh component, this may be the first verifier get(). It then uses the store-services,
    // billing-client and preference providers wired into the verifier's factory, building
    // whichever of them are not yet cached.
    Moco360ApplicationViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    Moco360ApplicationViewModel_MembersInjector.injectAdManager(
        instance, provideAdManagerProvider.get());
    return instance;
  }

  /**
   * NavigationNotification gets only shared preferences and builds no network object.
   */
  private NavigationNotificationViewModel injectNavigationNotificationViewModel(
      NavigationNotificationViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    return instance;
  }

  /**
   * Language gets only shared preferences, the same as Welcome and NavigationNotification.
   */
  private LanguageViewModel injectLanguageViewModel(LanguageViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    return instance;
  }

  /**
   * MainFragment uses the full fourteen-call sequence.
   */
  private MainFragmentViewModel injectMainFragmentViewModel(MainFragmentViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    return instance;
  }

  /**
   * Bag takes the fourteen-call sequence and then bag services, fifteen calls in all.
   */
  private BagViewModel injectBagViewModel(BagViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(
        instance, provideAppSharedPreferenceProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(
        instance, provideSettingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, provideGiftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(
        instance, provideStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, provideUserServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(
        instance, provideFriendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(
        instance, provideInterestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, provideAdManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(
        instance, provideDocumentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(
        instance, provideChatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(
        instance, provideEventServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectStoreServices(
        instance, provideStoreServicesProvider.get());
    InAppProductViewModel_MembersInjector.injectAppBillingClient(
        instance, provideAppBillingClientProvider.get());
    InAppProductViewModel_MembersInjector.injectAppVerifyProduct(
        instance, provideAppVerifyProductProvider.get());
    // This is the only read of the bag-services provider. Bag services are built the first time a
    // BagViewModel is injected, reusing the Retrofit instance the earlier service gets already
    // cached.
    BagViewModel_MembersInjector.injectBagServices(instance, provideBagServicesProvider.get());
    return instance;
  }

  /**
   * Mutable holder for the four modules, reachable only through builder(). build() does not clear
   * it, so the defaults it fills in stay stored. A second build() on the same builder reuses those
   * module objects but creates a new component whose providers hold separate instances.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private ServiceModule serviceModule;

    private ApplicationModule applicationModule;

    private AdModule adModule;

    private Builder() {
    }

    /**
     * Checks run in a fixed order: a missing application module fails first, then the two optional
     * modules get defaults, then a missing ad module fails. With neither required module set, the
     * exception names only ApplicationModule.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // Network and service modules are optional. When none was supplied, a default comes from the
      // no-argument constructor and is written back into this builder.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      // The ad module has no default, like the application module. Leaving it unset fails here
      // after the defaults above have already been stored in the builder.
      if (adModule == null) {
        throw new IllegalStateException(AdModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Each setter rejects null at once through checkNotNull, which throws NullPointerException, so
     * a null never reaches build(). Calling a setter twice keeps the last module, and returning
     * this allows chained calls.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Supplying a network module here replaces the default that build() would otherwise create.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Supplying a service module here replaces the default that build() would otherwise create.
     */
    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * Required: unless this is called with a non-null module, build() throws
     * IllegalStateException.
     */
    public Builder adModule(AdModule adModule) {
      this.adModule = Preconditions.checkNotNull(adModule);
      return this;
    }
  }
}
