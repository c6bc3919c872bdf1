/*
 * Injects only the AppSharedPreference field that NavigationNotificationViewModel inherits from
 * BaseViewModel, handing the write to the base injector's static setter; it declares no setters of
 * its own.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationNotificationViewModel_MembersInjector implements MembersInjector<NavigationNotificationViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  public NavigationNotificationViewModel_MembersInjector(
      Provider<AppSharedPreference> appSharedPrefProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
  }

  public static MembersInjector<NavigationNotificationViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider) {
    return new NavigationNotificationViewModel_MembersInjector(appSharedPrefProvider);
  }

  @Override
  public void injectMembers(NavigationNotificationViewModel instance) {
    // The provider is read on each call, not at construction, so injecting several instances asks
    // the provider once per instance.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
  }
}
