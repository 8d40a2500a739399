/*
 * Holds one static PlatformListener shared by every platform state. Each on... method forwards its
 * event to it and drops the event when no listener is set. getMeteDataByKey reads the app's own
 * manifest meta-data.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;

/** The maker's platform state base: hands the platform's results on to the game. */
public abstract class BasePlatformState {

	public enum PAY_STATUS {
		SUCCESS, FAILED, CANCEL
	}

	/**
	 * Static, so whichever instance reports, the event goes to the listener the game set last.
	 */
	private static PlatformListener listener;

	public static void setListener(PlatformListener platformListener) {
		listener = platformListener;
	}

	public void onLoginFinish(String uid, String token) {
		if (listener != null) {
			listener.onLoginFinish(uid, token);
		}
	}

	public void onLoginFailed() {
		if (listener != null) {
			listener.onLoginFailed();
		}
	}

	public void onPayFinish(PAY_STATUS status) {
		if (listener != null) {
			listener.onPayFinish(status);
		}
	}

	public void onLogoutFinish() {
		if (listener != null) {
			listener.onLogoutFinish();
		}
	}

	public void onLeavePlatform() {
		if (listener != null) {
			listener.onLeavePlatform();
		}
	}

	/** The manifest's meta-data value for key as text; a number comes back as its digits. */
	public String getMeteDataByKey(Activity activity, String key)
			throws PackageManager.NameNotFoundException {
		// GET_META_DATA is needed for metaData to be filled; an unknown package name throws.
		Object value = activity.getPackageManager().getApplicationInfo(
				activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
		// Checked before String.valueOf, which would turn a missing key into the text "null".
		return value == null ? null : String.valueOf(value);
	}
}
