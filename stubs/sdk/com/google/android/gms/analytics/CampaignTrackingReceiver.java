// Stand-in for Google Analytics' CampaignTrackingReceiver (the SDK is not served here).
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Takes an install campaign's referrer intent; the last one is kept in {@link #lastIntent}. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static volatile Intent lastIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastIntent = intent;
    }
}
