// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter): no Twitter server is reached;
// initialize only makes TwitterCore available, as the kit requires before its first use.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private static boolean initialized;

    private Twitter() {}

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}
