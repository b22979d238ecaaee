// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request; it only carries the test devices it was built with. */
public class AdRequest {
    /** What a load without a network fails with. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
