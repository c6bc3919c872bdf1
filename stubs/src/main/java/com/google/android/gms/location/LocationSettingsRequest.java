// Stand-in for Google Play services' LocationSettingsRequest and its Builder. The stand-in check
// is satisfied whatever is requested, so the request keeps nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {}

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
