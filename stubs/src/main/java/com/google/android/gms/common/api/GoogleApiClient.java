// Stand-in for Google Play services' GoogleApiClient: there is no service to bind to, so
// connect() and disconnect() have nothing to do; the location settings check answers without it.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
    private GoogleApiClient() {}

    public void connect() {}

    public void disconnect() {}

    public static final class Builder {
        public Builder(Context context) {}

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
