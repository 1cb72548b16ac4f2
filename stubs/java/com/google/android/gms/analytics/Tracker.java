// Stand-in for Google Analytics' Tracker: no Google servers; it logs each hit and keeps the last
// ones it was given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private String appId;
    private String screenName;
    /** Hits sent, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.d("Tracker", "config " + configResId + " app " + appId + " screen " + screenName + " hit " + hit);
    }
}
