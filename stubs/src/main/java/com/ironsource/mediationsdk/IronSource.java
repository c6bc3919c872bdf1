// Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk.IronSource): no ad
// network is reached, so the interstitial is never ready; a load fails with no fill and a show
// fails, both through the listener on the main looper. Start-up (app key, user id) and the
// activity lifecycle forwarded to it are recorded for tests.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import java.util.function.Consumer;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private static InterstitialListener listener;
    private static volatile String appKey, userId;
    private static volatile Activity resumed;

    private IronSource() {}

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        post(l -> l.onInterstitialAdLoadFailed(noAds()));
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        post(l -> l.onInterstitialAdShowFailed(noAds()));
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) resumed = null;
    }

    // For tests: what the app started the SDK with, and the activity it says is in front.

    public static String getAppKey() {
        return appKey;
    }

    public static String getUserId() {
        return userId;
    }

    public static Activity getResumedActivity() {
        return resumed;
    }

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    private static void post(Consumer<InterstitialListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) call.accept(listener);
        });
    }
}
