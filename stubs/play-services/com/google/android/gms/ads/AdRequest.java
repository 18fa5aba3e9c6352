// Stand-in for Google Play services (com.google.android.gms.ads.AdRequest): no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        /**
         * The device id is dropped here; Play services' builder records it to mark test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
