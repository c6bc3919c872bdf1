// Stand-in for Facebook Audience Network (com.facebook.ads): no ad server is reached here, so
// there is nothing to start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {}
}
