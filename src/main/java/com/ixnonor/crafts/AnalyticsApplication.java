/*
 * Creates one Google Analytics tracker on first request from the XML tracker configuration, then
 * returns that same instance on every later call.
 */
package com.ixnonor.crafts;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import kitty.funny.cat.videos.R;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * trackers.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
