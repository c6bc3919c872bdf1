/* Stand-in for Twilio Video's RemoteDataTrack (com.twilio.video): receives what the sender's LocalDataTrack sends. */
package com.twilio.video;

import java.nio.ByteBuffer;

public class RemoteDataTrack {
    private volatile Listener listener;

    RemoteDataTrack() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Delivers message on the main looper; with no listener set then, it is dropped. */
    void deliver(String message) {
        Room.post(() -> {
            Listener l = listener;
            if (l != null) l.onMessage(this, message);
        });
    }

    public interface Listener {
        void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer messageBuffer);

        void onMessage(RemoteDataTrack remoteDataTrack, String message);
    }
}
