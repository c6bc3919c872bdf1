// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). The
// app sets no defaults and nothing is fetched: the values are those of the project's Remote Config
// template below (active as if fetched on an earlier run), naming products of stubs/server's seed;
// every other key reads as the library's own default: false, 0 or "". A test may publish values
// as the console would (publish); fetchAndActivate activates what is published and succeeds with
// whether that changed anything.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    // The template: the store's VIP and Platinum subscriptions, the VIP subscription special offers
    // sell, and the coin package the out-of-coin offer sells.
    private static final Map<String, String> TEMPLATE = Map.of(
            "subscription_id", "1",
            "subscription_platinum_id", "3",
            "offer_subscription_id", "2",
            "out_of_coin_coin_package_id", "2");

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> published = new HashMap<>(TEMPLATE);
    private Map<String, String> active = new HashMap<>(TEMPLATE);

    private FirebaseRemoteConfig() {}

    /** For tests: a value published in the console, active from the app's next fetchAndActivate. */
    public static void publish(String key, String value) {
        synchronized (INSTANCE) {
            INSTANCE.published.put(key, value);
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        String v = getString(key);
        return v.isEmpty() ? 0L : Long.parseLong(v);
    }

    public synchronized String getString(String key) {
        return active.getOrDefault(key, "");
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(published);
        active = new HashMap<>(published);
        return Tasks.forResult(changed);
    }
}
