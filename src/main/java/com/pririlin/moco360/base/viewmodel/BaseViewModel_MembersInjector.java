/*
 * Puts an AppSharedPreference into a BaseViewModel's field through Dagger's MembersInjector
 * contract. The provider is kept from construction and read only when injectMembers runs, and the
 * public static setter is reused by the injectors of the view models below.
 */
package com.pririlin.moco360.base.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  public BaseViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
  }

  public static MembersInjector<BaseViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider) {
    return new BaseViewModel_MembersInjector(appSharedPrefProvider);
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // get() is called on every injection, so a second injectMembers call on the same instance
    // overwrites the field with whatever the provider returns then.
    injectAppSharedPref(instance, appSharedPrefProvider.get());
  }

  public static void injectAppSharedPref(
      BaseViewModel instance, AppSharedPreference appSharedPref) {
    instance.appSharedPref = appSharedPref;
  }
}
