// Stand-in for Google Analytics' campaign tracking receiver: no Google servers; it logs the
// referrer it is handed and keeps the last one.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The last referrer received. */
    public static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
        Log.d("CampaignTracking", "referrer " + lastReferrer);
    }
}
