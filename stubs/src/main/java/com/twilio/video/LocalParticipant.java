/* Stand-in for Twilio Video's LocalParticipant (com.twilio.video): publishes tracks to its room. */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final String identity;
    final List<Object> tracks;
    Room room;

    LocalParticipant(String identity, List<Object> tracks) {
        this.identity = identity;
        this.tracks = new ArrayList<>(tracks);
    }

    public String getIdentity() {
        return identity;
    }

    public boolean publishTrack(LocalVideoTrack track) {
        return publish(track);
    }

    public boolean publishTrack(LocalAudioTrack track) {
        return publish(track);
    }

    public boolean publishTrack(LocalDataTrack track) {
        return publish(track);
    }

    public boolean unpublishTrack(LocalVideoTrack track) {
        return unpublish(track);
    }

    public boolean unpublishTrack(LocalAudioTrack track) {
        return unpublish(track);
    }

    public boolean unpublishTrack(LocalDataTrack track) {
        return unpublish(track);
    }

    /**
     * Publishing always completes at once in this stub, which has no LocalParticipant.Listener,
     * unlike Twilio, which reports publication success or failure through one.
     */
    private boolean publish(Object track) {
        synchronized (Room.LOCK) {
            if (track == null || tracks.contains(track)) return false;
            tracks.add(track);
            for (RemoteParticipant view : Room.viewsOf(this)) view.add(track);
            return true;
        }
    }

    private boolean unpublish(Object track) {
        synchronized (Room.LOCK) {
            if (!tracks.remove(track)) return false;
            for (RemoteParticipant view : Room.viewsOf(this)) view.remove(track);
            return true;
        }
    }
}
