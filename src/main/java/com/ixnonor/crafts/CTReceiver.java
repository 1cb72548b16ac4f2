/*
 * Handles a broadcast that carries a "referrer" extra. When the extra contains a utm_source
 * marker, it builds a referral URL from a timestamp-plus-random device id, the stripped referrer
 * and AppConfig's query parameters, then fires a GET and discards the response. The intent is then
 * passed on to Google Analytics' CampaignTrackingReceiver. Any exception is printed and swallowed.
 */
package com.ixnonor.crafts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;

import java.util.Random;

import kitty.funny.cat.videos.R;

public class CTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrerString = intent.getStringExtra("referrer");
            AppConfig appConfig = null;
            try {
                // Built with null analytics handles and used here only to supply the query
                // parameters.
                appConfig = new AppConfig(context, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
                if (referrerString.contains("utm_source=") || referrerString.contains("utm_source%3D")) {
                    // Both the plain and the percent-encoded marker are removed wherever they
                    // occur. For example, "utm_source=abc&utm_medium=x" becomes
                    // "abc&utm_medium=x", which is appended unencoded as src.
                    referrerString = referrerString.replace("utm_source=", "");
                    referrerString = referrerString.replace("utm_source%3D", "");
                    String notificationURL = "";
                    try {
                        String devId = "";
                        try {
                            Long tsLong = System.currentTimeMillis() / 1000;
                            devId = tsLong.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Random r = new Random();
                            int Low = 2000;
                            int High = 20000;
                            // nextInt(18001) + 2000 gives a value from 2000 to 20000 inclusive. It
                            // is appended as digits to the seconds, so 100 seconds and 2500 give
                            // "1002500".
                            int Result = r.nextInt(High - Low + 1) + Low;
                            devId += Result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notificationURL = context.getString(R.string.referral_url) + "?devid=" + devId + "&src=" + referrerString;
                        try {
                            // getQueryParams begins with "&", so its output continues directly
                            // after src.
                            notificationURL += appConfig.getQueryParams(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new AsyncHttpClient().get(context, notificationURL, new BlackholeHttpResponseHandler());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                (new com.google.android.gms.analytics.CampaignTrackingReceiver()).onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
