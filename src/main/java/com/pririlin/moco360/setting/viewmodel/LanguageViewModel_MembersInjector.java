/*
 * Sets the single injectable field of a LanguageViewModel, the shared-preference object, by
 * passing a value from a provider stored at construction to the base view-model helper.
 */
package com.pririlin.moco360.setting.viewmodel;

import com.pririlin.moco360.base.model.AppSharedPreference;
import com.pririlin.moco360.base.viewmodel.BaseViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanguageViewModel_MembersInjector implements MembersInjector<LanguageViewModel> {
  private final Provider<AppSharedPreference> appSharedPrefProvider;

  public LanguageViewModel_MembersInjector(Provider<AppSharedPreference> appSharedPrefProvider) {
    this.appSharedPrefProvider = appSharedPrefProvider;
  }

  public static MembersInjector<LanguageViewModel> create(
      Provider<AppSharedPreference> appSharedPrefProvider) {
    return new LanguageViewModel_MembersInjector(appSharedPrefProvider);
  }

  @Override
  public void injectMembers(LanguageViewModel instance) {
    // The provider is called on every injection, so each instance receives whatever the binding
    // yields at that moment.
    BaseViewModel_MembersInjector.injectAppSharedPref(instance, appSharedPrefProvider.get());
  }
}
