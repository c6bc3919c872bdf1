/*
 * Stand-in for Twilio Video's RemoteParticipant (com.twilio.video): another participant of the
 * room, as one participant sees it. Its tracks are subscribed as they are published; the
 * published and subscribed callbacks reach the listener once one is set, on the main looper.
 */
package com.twilio.video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteParticipant {
    final LocalParticipant source;
    private final Map<Object, RemotePublication> publications = new LinkedHashMap<>();
    private Listener listener;

    RemoteParticipant(LocalParticipant source) {
        this.source = source;
        for (Object track : source.tracks) add(track);
    }

    public String getIdentity() {
        return source.getIdentity();
    }

    /**
     * Only video publications can be listed: unlike Twilio's RemoteParticipant, this stub has no
     * getRemoteAudioTracks or getRemoteDataTracks, so those tracks reach the app only through the
     * listener.
     */
    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        List<RemoteVideoTrackPublication> list = new ArrayList<>();
        synchronized (Room.LOCK) {
            for (RemotePublication publication : publications.values()) {
                if (publication instanceof RemoteVideoTrackPublication) list.add((RemoteVideoTrackPublication) publication);
            }
        }
        return list;
    }

    public void setListener(Listener listener) {
        synchronized (Room.LOCK) {
            this.listener = listener;
            announce();
        }
    }

    void add(Object track) {
        RemotePublication publication = RemotePublication.of(track);
        if (publication == null) return;
        publications.put(track, publication);
        announce();
    }

    void remove(Object track) {
        RemotePublication publication = publications.remove(track);
        if (publication == null) return;
        publication.subscribed = false;
        Listener l = listener;
        if (publication.announced && l != null) Room.post(() -> publication.dispatch(this, l, false));
    }

    void removeAll() {
        for (Object track : new ArrayList<>(publications.keySet())) remove(track);
    }

    RemoteDataTrack dataTrackOf(LocalDataTrack track) {
        RemotePublication publication = publications.get(track);
        return publication instanceof RemoteDataTrackPublication ? ((RemoteDataTrackPublication) publication).track : null;
    }

    private void announce() {
        Listener l = listener;
        if (l == null) return;
        for (RemotePublication publication : publications.values()) {
            if (publication.announced) continue;
            publication.announced = true;
            Room.post(() -> publication.dispatch(this, l, true));
        }
    }

    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);
    }
}
