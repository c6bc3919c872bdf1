/* Part of the Twilio Video stand-in (com.twilio.video): what the remote publications share. */
package com.twilio.video;

abstract class RemotePublication {
    boolean announced;
    boolean subscribed = true;

    /** Tells listener that the track was published and subscribed (added) or the reverse. */
    abstract void dispatch(RemoteParticipant participant, RemoteParticipant.Listener listener, boolean added);

    static RemotePublication of(Object localTrack) {
        if (localTrack instanceof LocalVideoTrack) return new RemoteVideoTrackPublication();
        if (localTrack instanceof LocalAudioTrack) return new RemoteAudioTrackPublication();
        if (localTrack instanceof LocalDataTrack) return new RemoteDataTrackPublication();
        return null;
    }
}
