// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is
// sent anywhere; what the app reports is kept in memory (EVENTS, USER_PROPERTIES, userId,
// currentScreen) so that tests can read it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    /** Logged events in order: event name and its parameters. */
    public static final List<Map.Entry<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<>());
    /** Current user properties; a null value removes the property. */
    public static final Map<String, String> USER_PROPERTIES = Collections.synchronizedMap(new HashMap<>());
    public static volatile String userId;
    public static volatile String currentScreen;

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) USER_PROPERTIES.remove(name);
        else USER_PROPERTIES.put(name, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName != null ? screenName : activity.getClass().getSimpleName();
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
    }
}
