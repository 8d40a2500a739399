/*
 * Returns the device's Settings.Secure.ANDROID_ID, read through the context's content resolver.
 */
package com.lk.sdk;

import android.content.Context;
import android.provider.Settings;

public class Utils {

	/** The device's id. */
	public static String id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
