/* Stand-in for Twilio Video's RemoteAudioTrackPublication (com.twilio.video). */
package com.twilio.video;

/**
 * Lacks Twilio's getRemoteAudioTrack; its track comes only through callbacks.
 */
public class RemoteAudioTrackPublication extends RemotePublication {
    private final RemoteAudioTrack track = new RemoteAudioTrack();

    RemoteAudioTrackPublication() {
    }

    @Override
    void dispatch(RemoteParticipant participant, RemoteParticipant.Listener listener, boolean added) {
        if (added) {
            listener.onAudioTrackPublished(participant, this);
            listener.onAudioTrackSubscribed(participant, this, track);
        } else {
            listener.onAudioTrackUnsubscribed(participant, this, track);
            listener.onAudioTrackUnpublished(participant, this);
        }
    }
}
