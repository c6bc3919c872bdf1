/* Stand-in for Twilio Video's ConnectOptions (com.twilio.video): the token, room name and tracks. */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<Object> tracks = new ArrayList<>();

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        tracks.addAll(builder.videoTracks);
        tracks.addAll(builder.audioTracks);
        tracks.addAll(builder.dataTracks);
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private List<LocalDataTrack> dataTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder dataTracks(List<LocalDataTrack> dataTracks) {
            this.dataTracks = dataTracks;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
