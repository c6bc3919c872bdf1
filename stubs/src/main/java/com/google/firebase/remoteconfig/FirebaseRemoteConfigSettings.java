// Stand-in for Firebase Remote Config settings (FirebaseRemoteConfigSettings and its Builder).
// Nothing is fetched by the stand-in, so the fetch interval has no effect and is not kept.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {}

    public static final class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
