/* Stand-in for Twilio Video's RemoteVideoTrackPublication (com.twilio.video). */
package com.twilio.video;

public class RemoteVideoTrackPublication extends RemotePublication {
    private final RemoteVideoTrack track = new RemoteVideoTrack();

    RemoteVideoTrackPublication() {
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return subscribed ? track : null;
    }

    public boolean isTrackSubscribed() {
        return subscribed;
    }

    @Override
    void dispatch(RemoteParticipant participant, RemoteParticipant.Listener listener, boolean added) {
        if (added) {
            listener.onVideoTrackPublished(participant, this);
            listener.onVideoTrackSubscribed(participant, this, track);
        } else {
            listener.onVideoTrackUnsubscribed(participant, this, track);
            listener.onVideoTrackUnpublished(participant, this);
        }
    }
}
