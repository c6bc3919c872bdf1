/*
 * Fills twelve fields of a LoginViewModel after construction. The constructor or create stores one
 * provider per dependency. injectMembers reads each provider once and writes the value through
 * static helpers of the base, setting, internal product and user action injectors. The one extra
 * dependency, an HttpRequestInterceptor, is written last by this class's own public static method.
 * Because that method is public and static, it can also set that one field on any LoginViewModel
 * without a provider.
 */
package com.pririlin.moco360.login.viewmodel;

import com.pririlin.ad.AdManager;
import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.model.HttpRequestInterceptor;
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

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<SettingServices> settingServicesProvider;

  private final Provider<GiftServices> giftServicesProvider;

  // Feeds the mStoreServices field through the internal product injector, which matches the
  // interest view model's layout.
  private final Provider<StoreServices> mStoreServicesProvider;

  private final Provider<UserServices> userServicesProvider;

  private final Provider<FriendServices> friendServicesProvider;

  private final Provider<InterestServices> interestServicesProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<DocumentServices> documentServicesProvider;

  private final Provider<ChatServices> chatServicesProvider;

  private final Provider<EventServices> eventServicesProvider;

  // This is the only provider with no shared helper. Its value goes through
  // injectHttpRequestInterceptor below rather than a parent injector.
  private final Provider<HttpRequestInterceptor> httpRequestInterceptorProvider;

  // Takes twelve providers in the same order as the fields. All parameter types differ, so the
  // compiler rejects a misordered argument.
  public LoginViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<HttpRequestInterceptor> httpRequestInterceptorProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.settingServicesProvider = settingServicesProvider;
    this.giftServicesProvider = giftServicesProvider;
    this.mStoreServicesProvider = mStoreServicesProvider;
    this.userServicesProvider = userServicesProvider;
    this.friendServicesProvider = friendServicesProvider;
    this.interestServicesProvider = interestServicesProvider;
    this.adManagerProvider = adManagerProvider;
    this.documentServicesProvider = documentServicesProvider;
    this.chatServicesProvider = chatServicesProvider;
    this.eventServicesProvider = eventServicesProvider;
    this.httpRequestInterceptorProvider = httpRequestInterceptorProvider;
  }

  // Passes the twelve providers unchanged to the constructor and exposes the result only as
  // MembersInjector<LoginViewModel>.
  public static MembersInjector<LoginViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<SettingServices> settingServicesProvider,
      Provider<GiftServices> giftServicesProvider,
      Provider<StoreServices> mStoreServicesProvider,
      Provider<UserServices> userServicesProvider, Provider<FriendServices> friendServicesProvider,
      Provider<InterestServices> interestServicesProvider,
      Provider<AdManager> adManagerProvider, Provider<DocumentServices> documentServicesProvider,
      Provider<ChatServices> chatServicesProvider,
      Provider<EventServices> eventServicesProvider,
      Provider<HttpRequestInterceptor> httpRequestInterceptorProvider) {
    return new LoginViewModel_MembersInjector(appSharedPrefProvider, settingServicesProvider, giftServicesProvider, mStoreServicesProvider, userServicesProvider, friendServicesProvider, interestServicesProvider, adManagerProvider, documentServicesProvider, chatServicesProvider, eventServicesProvider, httpRequestInterceptorProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    SettingViewModel_MembersInjector.injectSettingServices(instance, settingServicesProvider.get());
    SettingViewModel_MembersInjector.injectGiftServices(instance, giftServicesProvider.get());
    InternalProductViewModel_MembersInjector.injectMStoreServices(instance, mStoreServicesProvider.get());
    UserActionViewModel_MembersInjector.injectUserServices(instance, userServicesProvider.get());
    UserActionViewModel_MembersInjector.injectFriendServices(instance, friendServicesProvider.get());
    UserActionViewModel_MembersInjector.injectInterestServices(instance, interestServicesProvider.get());
    UserActionViewModel_MembersInjector.injectAdManager(instance, adManagerProvider.get());
    UserActionViewModel_MembersInjector.injectDocumentServices(instance, documentServicesProvider.get());
    UserActionViewModel_MembersInjector.injectChatServices(instance, chatServicesProvider.get());
    UserActionViewModel_MembersInjector.injectEventServices(instance, eventServicesProvider.get());
    // The interceptor is set last, from its own provider, so every field filled through the
    // helpers already holds its value by then. If this provider returns null, the field becomes
    // null, because this step does not check the value.
    injectHttpRequestInterceptor(instance, httpRequestInterceptorProvider.get());
  }

  // Assigns the field directly, so httpRequestInterceptor must be visible from this package.
  // Passing a null instance throws NullPointerException, while a null interceptor is stored as it
  // is.
  public static void injectHttpRequestInterceptor(LoginViewModel instance,
      HttpRequestInterceptor httpRequestInterceptor) {
    instance.httpRequestInterceptor = httpRequestInterceptor;
  }
}
