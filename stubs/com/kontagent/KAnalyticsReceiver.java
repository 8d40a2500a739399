/* Stand-in for Kontagent's install-referrer receiver: it logs the referrer under the tag Kontagent. */
package com.kontagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KAnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Kontagent.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
