/* Stand-in for the Kontagent (Upsight) analytics SDK: it logs what it is given under the tag Kontagent. */
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Kontagent {

    static final String TAG = "Kontagent";

    /**
     * Ignores context and sendApplicationAdded and opens no session, unlike Kontagent's SDK.
     */
    public static void startSession(String apiKey, Context context, String mode, String senderId,
            boolean sendApplicationAdded) {
        Log.i(TAG, "startSession " + apiKey + " " + mode + " sender " + senderId);
    }

    public static void startSession(String apiKey, Context context, String mode) {
        Log.i(TAG, "startSession " + apiKey + " " + mode);
    }

    public static void sendDeviceInformation(Map<String, String> data) {
        Log.i(TAG, "deviceInformation " + data);
    }

    public static void revenueTracking(int value, Map<String, String> params) {
        Log.i(TAG, "revenue " + value + " " + params);
    }

    public static void customEvent(String name, Map<String, String> params) {
        Log.i(TAG, "customEvent " + name + " " + params);
    }

    public static void enableDebug() {
        Log.i(TAG, "debug enabled");
    }

    public static void stopSession() {
        Log.i(TAG, "stopSession");
    }
}
