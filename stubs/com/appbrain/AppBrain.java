package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK, which can't be had here: it shows no interstitial and only
 * logs that one was asked for.
 */
public class AppBrain {
    private static final Ads ADS = new Ads();

    public static void init(Context context) {
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        public boolean maybeShowInterstitial(Activity activity) {
            Log.i("AppBrain", "interstitial asked for by " + activity.getClass().getSimpleName() + ", none shown");
            return false;
        }
    }
}
