// Stand-in for Google Mobile Ads' InterstitialAd: no ad network. A load gives a blank ad at once,
// and show() closes it at once, right after the caller's own code, through AdListener.onAdClosed(), so the
// app's ad-gated paths go on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    /** How often show() put an ad up, in this process; read by tests. */
    public static int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "blank ad loaded for " + adUnitId);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A load finishes at once. */
    public boolean isLoading() {
        return false;
    }

    /** The blank ad closes at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown++;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed();
                }
            });
        }
    }
}
