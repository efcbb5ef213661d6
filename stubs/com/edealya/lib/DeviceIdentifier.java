package com.edealya.lib;

import android.content.Context;

/**
 * Stand-in for the edealya device SDK, which can't be had here: it reports nothing.
 */
public class DeviceIdentifier {

    public DeviceIdentifier(Context context, String appId) {
    }

    public void update() {
    }
}
