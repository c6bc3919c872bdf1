// Stand-in for Facebook Audience Network (com.facebook.ads): no ad server is reached here; starting
// the SDK is only recorded.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }

    /** For tests: whether the app started the SDK. */
    public static boolean isInitialized() {
        return initialized;
    }
}
