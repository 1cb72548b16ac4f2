// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialized without an ad network");
    }
}
