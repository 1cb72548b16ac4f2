/*
 * Gathers app, device, locale and network facts when constructed, mostly from the app's private
 * SharedPreferences and system services, and keeps them in fields. Many of those fields are
 * static, so every instance and every static caller shares them. The constructor also sets the
 * premium flag, applies the stored language to the app's resources, creates two HTTP clients and a
 * DataManager, and stores the analytics handles that the static trackEvent sends to.
 * getQueryParams and getQueryParamsWithPrefix turn the fields into a query string for server
 * requests. Connectivity and network type are cached in static fields between checks.
 */
package com.ixnonor.crafts;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.loopj.android.http.SyncHttpClient;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.data.DataManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import kitty.funny.cat.videos.R;

public class AppConfig {
    public String versionName = "";
    /**
     * Set by each constructor, either from the stored "simcountry101" value or from the
     * SIM/network lookup, which gives a lowercase two-letter code or "".
     */
    public static String simCountry = "US";
    public static String appId = "";
    public static String appName = "";
    public static int versionCode = 0;
    public String language = "en";
    public String inputLanguage = "";
    public String country = "US";
    /**
     * Static and starts as "p"; it becomes "t" for the rest of the process once any constructor
     * finds R.bool.is_phone false.
     */
    public static String deviceType = "p";
    /**
     * Mirrors the "premiumapp" preference; when true, both query-string builders add the data
     * flags.
     */
    public static boolean premiumApp = false;
    public static String premiumSku = "rstream_premium__iap";
    public static String monthlyPrice = "0";
    public static String priceMacro = "0";
    private SharedPreferences prefs = null;
    /**
     * tagColors and tagBackgrounds are parallel lists, so the same index pairs a tag colour with
     * its background.
     */
    public static ArrayList<String> tagColors;
    public static ArrayList<String> tagBackgrounds;
    public static String admobOverride = "false";
    /**
     * Loaded from "total_appload" by each constructor and persisted again by incrementLoadCount.
     */
    public static int loadCount = 0;
    /**
     * Both analytics handles are static and are overwritten by every constructor, even with null,
     * and trackEvent reads them.
     */
    private static Tracker tracker;
    private static String packageName = "";
    private static String networkType = "unknown";
    /**
     * Starts at 3 so that the first getNetworkType call reads the real type instead of returning
     * the "unknown" default.
     */
    private static int networkCheckCounter = 3;
    SyncHttpClient syncHttpClient;
    public DataManager dataManager;
    com.loopj.android.http.AsyncHttpClient asyncHttpClient;
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * tracker_ and analytics may be null; trackEvent then skips that backend until a later
     * constructor stores a non-null handle.
     */
    public AppConfig(Context context, Tracker tracker_, FirebaseAnalytics analytics) {
        // The preference file is named after the package; MyFirebaseMessagingService reads
        // "languageset" and "notification" from this same file.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        appName = context.getString(R.string.app_name);
        loadCount = prefs.getInt("total_appload", 0);

        int photoad = prefs.getInt("photoad", 2);
        admobOverride = prefs.getString("admobOverride", "false");
        String showExitInterstitialUpdate = prefs.getString("showExitInter", "true");
        int effectad = prefs.getInt("effectad", 2);
        String pushMessage = prefs.getString("push_message", "none");
        try {
            // If any one of the three purchase flags is set, "premiumapp" becomes true; otherwise
            // it is rewritten to false. The stored flag is therefore recomputed on every
            // construction.
            if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false)) {
                //has purchased premium app
                prefs.edit().putBoolean("premiumapp", true).apply();
            } else {
                prefs.edit().putBoolean("premiumapp", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // apply() updates the in-memory preferences at once, so this read already sees the value
        // written just above.
        premiumApp = prefs.getBoolean("premiumapp", false);
        boolean enableHD = prefs.getBoolean("HDout", false);
        monthlyPrice = prefs.getString("monthlyPrice", "0");
        priceMacro = prefs.getString("price_macro", "0");

        // Both clients use a 30000 ms (30 s) timeout and are handed out through the getters below.
        syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(30000);
        asyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
        asyncHttpClient.setTimeout(30000);

        // The lists are recreated rather than appended to, so building several AppConfig objects
        // still leaves exactly eight pairs.
        tagColors = new ArrayList<>();
        tagBackgrounds = new ArrayList<>();

        tagColors.add("#BF3f51b5");
        tagBackgrounds.add("#d9dcf0");
        tagColors.add("#BF673ab7");
        tagBackgrounds.add("#e1d8f1");
        tagColors.add("#BF9c27b0");
        tagBackgrounds.add("#ebd4ef");
        tagColors.add("#BFe91e63");
        tagBackgrounds.add("#fbd2e0");
        tagColors.add("#BFdb4437");
        tagBackgrounds.add("#f8dad7");
        tagColors.add("#BFff9800");
        tagBackgrounds.add("#ffeacc");
        tagColors.add("#BF009688");
        tagBackgrounds.add("#cceae7");
        tagColors.add("#BF00bcd4");
        tagBackgrounds.add("#ccf2f6");

        language = prefs.getString("languageset", "en");

        try {
            // A stored language other than "en" is pushed into the application resources as a new
            // Locale. "en" applies the device's default locale instead.
            if (!language.toLowerCase().equals("en")) {
                // change lang here
                Locale locale = new Locale(language);
                Configuration config = new Configuration();
                config.locale = locale;
                context.getApplicationContext().getResources().updateConfiguration(config, null);
            } else {
                String defLang = Locale.getDefault().getLanguage();
                Locale locale = new Locale(defLang);
                Configuration config = new Configuration();
                config.locale = Locale.getDefault();
                context.getApplicationContext().getResources().updateConfiguration(config, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isPackageInstalled("com.facebook.katana", context);
            try {
                if (admobOverride != null && admobOverride.equals("true"))
                {
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the version name and code of this app's own package. If the lookup fails, the
            // fields keep their earlier values: "" and 0 on first use.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        packageName = context.getPackageName();
        try {
            // This is the region part of the resources' locale, for example "US", and is "" when
            // the locale has no region.
            country = context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "en" serves as the not-yet-stored marker here. The lookup gives "" when no country is
        // known.
        simCountry = prefs.getString("simcountry101", "en");
        if (simCountry.equals("en")) {
            simCountry = getSimCountry(context);
        } else {
            simCountry = prefs.getString("simcountry101", "en");
        }

        // This is the device's default language, independent of the stored "languageset" value.
        inputLanguage = Locale.getDefault().getLanguage();

        try {
            boolean phoneDevice = context.getResources().getBoolean(R.bool.is_phone);
            if (!phoneDevice) {
                deviceType = "t";
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            // dataManager has no initializer, so every construction creates one and calls init()
            // before it is used. If that fails, the field stays null.
            if (dataManager == null) {
                dataManager = new DataManager(context);
                dataManager.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Replaces the shared static handles, including with null when callers pass none.
            tracker = tracker_;
            firebaseAnalytics = analytics;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This call counts toward the every-third-call counter of getNetworkType.
            networkType = getNetworkType(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(final String actionLabel, final String actionName, final String category,
            final boolean logLoadData) {
        try {
            if (tracker != null) {
                try {
                    tracker.setAppId(appId);
                    // Reflects the last checkConnectivity result. Before any check it is
                    // "offline", because connected starts false.
                    String internetType = connected ? "online" : "offline";
                    if (logLoadData) {
                        try {
                            tracker.setScreenName(actionLabel);
                            // Custom dimensions 0 and 2 carry the package name and the online
                            // state. If building or sending this hit throws, a plain screen view
                            // is sent instead, so the screen is still recorded.
                            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(0, packageName).setCustomDimension(2, internetType).build());
                        } catch (Exception e) {
                            tracker.setScreenName(actionLabel);
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());
                            e.printStackTrace();
                        }
                    }
                    // The event is sent whether or not a screen view was sent first.
                    tracker.send(new HitBuilders.EventBuilder().setLabel(actionLabel)
                            .setAction(actionName)
                            .setCategory(category)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (firebaseAnalytics != null)
            {
                try {
                    Bundle params = new Bundle();
                    // Firebase gets only the label (as item_id) and the action name (as
                    // item_name); the category goes to Google Analytics only.
                    params.putString("item_id", actionLabel);
                    params.putString("item_name", actionName);
                    firebaseAnalytics.logEvent("select_content", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int connectivityCheckCount = 6;
    private static boolean connected = false;
    /**
     * Returns the cached result without querying only when forceCheck is false, the counter is at
     * least 5 and the last result was connected. Otherwise it asks ConnectivityManager, caches the
     * answer and resets the counter to 0. With no active network, the result is false.
     */
    public static boolean checkConnectivity(Context context, boolean forceCheck) {
        try {
            if (!forceCheck && connectivityCheckCount >= 5 && connected) {
                connectivityCheckCount += 1;
                return connected;
            }
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = (activeNetwork != null && activeNetwork.isConnected());
            connectivityCheckCount = 0;

            if (activeNetwork != null && activeNetwork.isConnected())
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup throws; the method then reports connected.
        return true;
    }

    /**
     * Returns true only when PackageManager finds the package. A missing package, or any other
     * exception, gives false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        boolean packageInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                packageInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                packageInstalled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInstalled;
    }

    //the network type is read again on every third call, otherwise the cached value is returned
    private String getNetworkType(Context context) {
        try {
            if (context != null) {
                try {
                    // Trace: the counter starts at 3. The constructor's call raises it to 4, which
                    // is not below 3, so it resets to 0 and reads the real type. The next two
                    // calls see 1 and 2 and return the cache; the call after that sees 3 and reads
                    // again. The counter is static, so every instance advances it.
                    networkCheckCounter++;
                    if (networkCheckCounter < 3)
                        return networkType;
                    networkCheckCounter = 0;
                    String newnetworkType = "unknown";
                    NetworkInfo info = ((ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // With no active network, info is null and the type is "unknown".
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        newnetworkType = "wifi";
                    } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int subType = ((TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();

                        // The subType is a TelephonyManager network-type code, reduced here to a
                        // coarse label. Codes outside 1–15 take the default branch.
                        switch (subType) {
                            case 1:
                                newnetworkType = "2G"; // GPRS
                                break;
                            case 2:
                                newnetworkType = "2G"; // EDGE
                                break;
                            case 3:
                                newnetworkType = "unknown"; // UMTS
                                break;
                            case 4:
                                newnetworkType = "2G"; // CDMA
                                break;
                            case 5:
                                newnetworkType = "unknown"; // EVDO_0
                                break;
                            case 6:
                                newnetworkType = "unknown"; // EVDO_A
                                break;
                            case 7:
                                newnetworkType = "unknown"; // 1xRTT
                                break;
                            case 8:
                                newnetworkType = "3G"; // HSDPA
                                break;
                            case 9:
                                newnetworkType = "3G"; // HSUPA
                                break;
                            case 10:
                                newnetworkType = "3G"; // HSPA
                                break;
                            case 11:
                                newnetworkType = "2G"; // iDen
                                break;
                            case 12:
                                newnetworkType = "unknown"; // EVDO_B
                                break;
                            case 13:
                                newnetworkType = "4G"; // LTE
                                break;
                            case 14:
                                newnetworkType = "unknown"; // eHRPD
                                break;
                            case 15:
                                newnetworkType = "3G"; // HSPAP
                                break;
                            default:
                                newnetworkType = "Unknown";
                                break;
                        }
                    } else {
                        newnetworkType = "unknown";
                    }

                    // Only a completed read updates the cache. A null context or an exception
                    // returns the previous value.
                    networkType = newnetworkType;
                    return networkType;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * Returns a lowercase two-letter code ("US" becomes "us"), trying the SIM first and then the
     * network country on non-CDMA phones. Otherwise it returns "".
     */
    private String getSimCountry(Context context) {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simcountry = tManager.getSimCountryIso();
            // Requiring exactly two characters rejects empty or malformed codes before the
            // fallback is tried.
            if (simcountry != null && simcountry.length() == 2) {
                // SIM country code is available
                return simcountry.toLowerCase(Locale.US);
            } else if (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // not CDMA
                String networkoperator = tManager.getNetworkCountryIso();

                if (networkoperator != null && networkoperator.length() == 2) {
                    // network country code is available
                    return networkoperator.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public com.loopj.android.http.AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * Returns a string that begins with "&", for appending after existing parameters. Example, not
     * premium: packageName "a.b", country "US", simCountry "us", version "1.0", code 5, both
     * languages "en", wifi, loadCount 3, phone gives
     * "&appname=a.b&country=US&simcountry=us&version=1.0&versioncode=5&lang=en&inputlang=en&network=wifi&loadcount=3&devtype=p".
     * Only the network value passes through URLEncoder. Each call advances the network-type
     * counter.
     */
    public String getQueryParams(Context context) {
        String queryInput = "";
        if (premiumApp)
            queryInput += "&data=1&datanew=1";
        return queryInput += "&appname=" + packageName + "&country=" + country + "&simcountry=" + simCountry
                + "&version=" + versionName + "&versioncode=" + versionCode + "&lang=" + language
                + "&inputlang=" + inputLanguage + "&network=" + URLEncoder.encode(getNetworkType(context)) + "&loadcount=" + loadCount
                + "&devtype=" + deviceType;
    }

    public SyncHttpClient getSyncHttpClient() {
        return syncHttpClient;
    }

    /**
     * Holds the same parameters, but starts with "?" so it can follow a bare URL. For premium it
     * begins "?data=1&datanew=1&appname=…".
     */
    public String getQueryParamsWithPrefix(Context context) {
        String queryInput = "?";
        if (premiumApp)
            queryInput += "data=1&datanew=1&";
        return queryInput += "appname=" + packageName + "&country=" + country + "&simcountry=" + simCountry
                + "&version=" + versionName + "&versioncode=" + versionCode + "&lang=" + language
                + "&inputlang=" + inputLanguage + "&network=" + URLEncoder.encode(getNetworkType(context)) + "&loadcount=" + loadCount
                + "&devtype=" + deviceType;
    }

    /**
     * loadCount is static, so the new count is visible to all instances, and it is saved so the
     * next constructor starts from it.
     */
    public void incrementLoadCount() {
        loadCount += 1;
        prefs.edit().putInt("total_appload", loadCount).apply();
    }
}
