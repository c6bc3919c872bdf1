/*
 * Stand-in for Twilio Programmable Video's entry point (com.twilio.video.Video). Rooms are kept
 * in-process (see Room): connect joins the room named by the options, as the participant named
 * by the access token (a JWT's grants.identity, or else the token itself).
 */
package com.twilio.video;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Video {
    private Video() {
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        return Room.connect(connectOptions, identity(connectOptions.accessToken), roomListener);
    }

    private static String identity(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject payload = new JSONObject(new String(Base64.decode(parts[1],
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                JSONObject grants = payload.optJSONObject("grants");
                if (grants != null && grants.has("identity")) return grants.getString("identity");
            } catch (Exception ignored) {
            }
        }
        return token;
    }
}
