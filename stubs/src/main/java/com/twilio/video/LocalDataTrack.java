/* Stand-in for Twilio Video's LocalDataTrack (com.twilio.video): messages go to the other participants of each room that it is published in. */
package com.twilio.video;

import android.content.Context;

public class LocalDataTrack {
    private LocalDataTrack() {
    }

    public static LocalDataTrack create(Context context) {
        return new LocalDataTrack();
    }

    public void send(String message) {
        synchronized (Room.LOCK) {
            for (LocalParticipant sender : Room.publishersOf(this)) {
                for (RemoteParticipant view : Room.viewsOf(sender)) {
                    RemoteDataTrack track = view.dataTrackOf(this);
                    if (track != null) track.deliver(message);
                }
            }
        }
    }

    public void release() {
    }
}
