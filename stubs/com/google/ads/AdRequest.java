package com.google.ads;

import java.util.Set;

/**
 * Stand-in for the ad SDK's request, which can't be had here: no ad is ever requested.
 */
public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public void setTestDevices(Set<String> testDevices) {
    }
}
