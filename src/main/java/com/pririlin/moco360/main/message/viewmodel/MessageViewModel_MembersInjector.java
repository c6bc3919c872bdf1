/*
 * Fills the injectable fields of a MessageViewModel that already exists, taking each value from a
 * Provider stored at construction: first the shared preference through the base view model's
 * injector, then the chat service by direct assignment.
 */
package com.pririlin.moco360.main.message.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;
import com.pririlin.moco360.service.ChatServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageViewModel_MembersInjector implements MembersInjector<MessageViewModel> {
  /**
   * Providers are kept instead of values, so get() runs on every injectMembers call rather than
   * once here.
   */
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  private final Provider<ChatServices> mChatServiceProvider;

  public MessageViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<ChatServices> mChatServiceProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
    this.mChatServiceProvider = mChatServiceProvider;
  }

  public static MembersInjector<MessageViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider,
      Provider<ChatServices> mChatServiceProvider) {
    return new MessageViewModel_MembersInjector(appSharedPrefProvider, mChatServiceProvider);
  }

  @Override
  public void injectMembers(MessageViewModel instance) {
    // The inherited field is set by the base view model's own injector before this class sets its
    // own field.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
    injectMChatService(instance, mChatServiceProvider.get());
  }

  /**
   * Public and static, so other code can set this one field without building an injector; the
   * value is stored as given, null included.
   */
  public static void injectMChatService(MessageViewModel instance, ChatServices mChatService) {
    instance.mChatService = mChatService;
  }
}
