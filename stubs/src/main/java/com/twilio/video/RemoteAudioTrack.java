/* Stand-in for Twilio Video's RemoteAudioTrack (com.twilio.video): no audio plays here. */
package com.twilio.video;

public class RemoteAudioTrack {
    RemoteAudioTrack() {
    }
}
