/*
 * Forwards every broadcast it receives, unchanged, to a new KAnalyticsReceiver instance created
 * for each call.
 */
package com.taltevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kontagent.KAnalyticsReceiver;

public class ClientReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		KAnalyticsReceiver kAnalytics = new KAnalyticsReceiver();
		kAnalytics.onReceive(context, intent);
	}
}
