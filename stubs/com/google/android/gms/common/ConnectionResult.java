/*
 * Stand-in for Google Play services' ConnectionResult: why a sign-in failed, and the screen
 * that resolves it (the system's add-account screen for Google accounts).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    /**
     * Ignores errorCode; Play services sends this result's own resolution PendingIntent instead.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"}), requestCode);
    }
}
