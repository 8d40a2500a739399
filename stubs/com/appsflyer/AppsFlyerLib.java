/* Stand-in for the AppsFlyer tracking SDK: it logs what it is given under the tag AppsFlyer. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
        Log.i(TAG, "key " + key);
    }

    /**
     * Nothing is sent; the AppsFlyer SDK reports the install over the network.
     */
    public static void sendTracking(Context context) {
        Log.i(TAG, "tracking " + context.getPackageName() + " with key " + appsFlyerKey);
    }

    public static void setDeviceTrackingDisabled(boolean disabled) {
        Log.i(TAG, "device tracking disabled " + disabled);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event " + eventName + " value " + eventValue);
    }
}
