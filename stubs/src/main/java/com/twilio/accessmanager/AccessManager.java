/*
 * Stand-in for Twilio's AccessManager (com.twilio.accessmanager): holds the access token, tells
 * its token listeners of updates (on the main looper) and answers whether a JWT token's "exp" has
 * passed.
 */
package com.twilio.accessmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessManager {
    /**
     * The listener is kept but never called: no timer warns of or reports expiry here, unlike
     * Twilio, whose AccessManager calls onTokenWillExpire and onTokenExpired.
     */
    private final Listener listener;
    private final List<TokenUpdateListener> tokenUpdateListeners = new CopyOnWriteArrayList<>();
    private volatile String token;

    public AccessManager(String token, Listener listener) {
        this.token = token;
        this.listener = listener;
    }

    public void addTokenUpdateListener(TokenUpdateListener tokenUpdateListener) {
        tokenUpdateListeners.add(tokenUpdateListener);
    }

    public void updateToken(String token) {
        this.token = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (TokenUpdateListener l : tokenUpdateListeners) l.onTokenUpdated(token);
        });
    }

    public boolean isTokenExpired() {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return false;
        try {
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            return payload.has("exp") && payload.getLong("exp") * 1000 <= System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    public interface Listener {
        void onTokenWillExpire(AccessManager accessManager);

        void onTokenExpired(AccessManager accessManager);

        void onError(AccessManager accessManager, String error);
    }

    public interface TokenUpdateListener {
        void onTokenUpdated(String token);
    }
}
