// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). The
// app sets no defaults and nothing is fetched: the keys published for the project (VALUES: the
// backend's VIP and Platinum subscription ids, the out-of-coin coin package) read their value,
// every other key the library's own default: false, 0 or "". fetchAndActivate succeeds with false
// (no new values activated).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private static final Map<String, String> VALUES = Map.of("subscription_id", "1", "subscription_platinum_id", "3", "out_of_coin_coin_package_id", "1");

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return false;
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
