/* Stand-in for Twilio Video's LocalAudioTrack (com.twilio.video): a microphone track that can be enabled and disabled; records nothing. */
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private volatile boolean enabled;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        enabled = false;
    }
}
