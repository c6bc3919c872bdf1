/*
 * Sets the billing-client field of a Moco360Application through Dagger members injection. The
 * stored provider is asked for a value on each injectMembers call, and the static setter assigns
 * that value directly to the field.
 */
package com.pririlin.moco360.base.view;

import com.pririlin.moco360.base.model.AppBillingClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Moco360Application_MembersInjector implements MembersInjector<Moco360Application> {
  private final Provider<AppBillingClient> appBillingClientProvider;

  public Moco360Application_MembersInjector(
      Provider<AppBillingClient> appBillingClientProvider) {
    this.appBillingClientProvider = appBillingClientProvider;
  }

  public static MembersInjector<Moco360Application> create(
      Provider<AppBillingClient> appBillingClientProvider) {
    return new Moco360Application_MembersInjector(appBillingClientProvider);
  }

  @Override
  public void injectMembers(Moco360Application instance) {
    injectAppBillingClient(instance, appBillingClientProvider.get());
  }

  /**
   * Static, so it can be used without an injector instance; it performs no null check on the
   * billing client it assigns.
   */
  public static void injectAppBillingClient(Moco360Application instance,
      AppBillingClient appBillingClient) {
    instance.appBillingClient = appBillingClient;
  }
}
