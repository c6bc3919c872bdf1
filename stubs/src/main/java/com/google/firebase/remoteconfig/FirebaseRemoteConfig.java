// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). The
// app sets no defaults and nothing is fetched: the values are those of the project's Remote Config
// template below (active as if fetched on an earlier run), naming products of stubs/server's seed;
// every other key reads as the library's own default: false, 0 or "". fetchAndActivate succeeds
// with false (no new values activated).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    // The template: the store's VIP and Platinum subscriptions, the VIP subscription special offers
    // sell, and the coin package the out-of-coin offer sells.
    private static final Map<String, String> VALUES = Map.of(
            "subscription_id", "1",
            "subscription_platinum_id", "3",
            "offer_subscription_id", "2",
            "out_of_coin_coin_package_id", "2");

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(VALUES.get(key));
    }

    public long getLong(String key) {
        return Long.parseLong(VALUES.getOrDefault(key, "0"));
    }

    public String getString(String key) {
        return VALUES.getOrDefault(key, "");
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
