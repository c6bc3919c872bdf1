/* Stand-in for Twilio Video's RemoteDataTrackPublication (com.twilio.video). */
package com.twilio.video;

/**
 * Lacks Twilio's getRemoteDataTrack; its track comes only through callbacks.
 */
public class RemoteDataTrackPublication extends RemotePublication {
    final RemoteDataTrack track = new RemoteDataTrack();

    RemoteDataTrackPublication() {
    }

    @Override
    void dispatch(RemoteParticipant participant, RemoteParticipant.Listener listener, boolean added) {
        if (added) {
            listener.onDataTrackPublished(participant, this);
            listener.onDataTrackSubscribed(participant, this, track);
        } else {
            listener.onDataTrackUnsubscribed(participant, this, track);
            listener.onDataTrackUnpublished(participant, this);
        }
    }
}
