/*
 * Runs the app's main screen. It sets the theme and saved language, ties the bottom bar to the
 * navigation controller, sets up Play billing, interstitial ads, notification channels, push
 * topics and analytics, and then routes any launch link. Links are routed through handleDeepLink,
 * openVideoFragment and openArticle, which start SecondMainActivity or reopen this activity on its
 * web view destination. Before acting, the last two may show an interstitial. The follow-up step
 * is kept in the shared pendingAction field: it is either posted at once or run by the ad listener
 * when the ad closes. Premium state lives in AppConfig.premiumApp and the premiumapp preference,
 * which switch off ads and change the theme.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.aravind.onetimepurchase.OneTimePurchaseManager;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.aravind.onetimepurchase.PurchaseListeners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.DeepLinkPatterns;
import com.ixnonor.crafts.fragment.ContentFragment;
import com.ixnonor.crafts.locale.LocaleWrapper;
import com.ixnonor.crafts.content.VideoItem;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import kitty.funny.cat.videos.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own purchases listener: onCreate hands this instance to the billing client
 * builder, so purchase results arrive in onPurchasesUpdated below.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    BottomNavigationView bottomNav;
    /**
     * Static, so it outlives recreation of the activity. Once a SplashTask has been started in
     * this process, later onCreate calls never start another, even after rotation or a relaunch
     * from a link.
     */
    static boolean splashShown = false;

    public NavController navController ;

    public Dialog splashDialog ;

    public ArrayList<String> history = new ArrayList<String>();

    /**
     * Static switch for the premium intro block in onCreate. A launch carrying the
     * fromOneTimeNotifiacation extra turns it on again. onCreate turns it off once the
     * introductoryshow preference is true, so later instances in the process skip the block.
     */
    public static boolean showIntro = true ;

    /**
     * Written by openVideoFragment and openArticle: false when an interstitial was shown for that
     * opening, true when the opening went ahead without one.
     */
    public static boolean interstitialPending = false ;

    /**
     * Static counter shared by openVideoFragment and openArticle across every instance in the
     * process; an ad is tried whenever it is a multiple of 3. Starting at 2, the first opening
     * sees 2 and shows none. The second sees 3 and may show one, and the fifth sees 6 and may show
     * one.
     */
    public  static  int adCounter = 2;



    /**
     * Created once in onCreate from the analytics tracker and the Firebase instance. It supplies
     * the query string for the language and splash requests and the version name used in splash
     * events.
     */
    public AppConfig analytics = null ;
    /**
     * Holds the link extra of the launching intent. onCreate routes it after setup, and an empty
     * value is one of the conditions for starting the splash task.
     */
    public String deepLink = "" ;


    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Created in onCreate only when the app is not premium, so it stays null for premium users.
     * Each use either checks for null first or runs inside a try that catches the failure.
     */
    private InterstitialAd interstitialAd;
    /**
     * The step to run once an interstitial closes. onAdClosed posts it and clears it.
     * openVideoFragment, openArticle and onBackPressed each overwrite it, so only the most recent
     * request is kept.
     */
    Runnable pendingAction;



    /**
     * Built and connected in onCreate. checkPremiumPurchases, handlePurchase and fetchPremiumPrice
     * use it, and each of those runs inside its own try.
     */
    private BillingClient billingClient = null;


    /**
     * Reads the first entry of the locale list on API 24 and above, and the single locale field on
     * older releases. If the read throws it returns null, which applyLocale treats as "leave
     * alone".
     */
    private Locale getConfigLocale(Configuration config){
        Locale locale = null;
        try{
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else{
                locale = config.locale;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * Changes the context's resources to the given locale, but only when the current locale's
     * language is English and the two differ. Example: a device in en with a saved fr gets a
     * French configuration, while a device already in de keeps German. Any failure is logged and
     * the resources stay as they were.
     */
    public void applyLocale(Context context, Locale locale){
        try{
            Resources res = context.getResources();
            Configuration configuration = res.getConfiguration();
            Locale existingLocale = getConfigLocale(configuration);
            if (existingLocale != null && !existingLocale.equals(locale) && existingLocale.getLanguage().equals(new Locale("en").getLanguage())){
                // Also changes the process-wide default, so string formatting and other
                // locale-aware code follow the chosen language, not only resource lookups.
                Locale.setDefault(locale);
                android.content.res.Configuration conf = new android.content.res.Configuration(configuration);
                // setLocale exists only from API 17, so on older devices the copied configuration
                // keeps its old locale and only the default set above changes.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(locale);
                }
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom share sheet. It lists every activity that accepts a plain-text send, makes
     * an explicit intent for each, orders them and opens a chooser with the first as the target
     * and the rest as extra initial entries. Any failure, including no matching activity, is
     * caught and nothing opens.
     */
    public static void shareApp(Context context, String msg) {

        try {
            Resources resources = context.getResources();

            // This intent is used only to ask the package manager for candidates; the per-activity
            // intents built below are the ones actually offered.
            Intent emailIntent = new Intent(
                    Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

            List<LabeledIntent> intents = new ArrayList<LabeledIntent>();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo res = matches.get(i);
                String packageName = res.activityInfo.packageName;
                // Activities whose package name contains any of these three substrings are left
                // out of the sheet entirely.
                if (packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }

                // Each entry names one component explicitly, so tapping its tile launches exactly
                // that activity with the type and extras set just below.
                Intent target = new Intent();
                target.setComponent(new ComponentName(
                        packageName,
                        res.activityInfo.name));

                target.setAction(Intent.ACTION_SEND);

                // Packages matching these two substrings get only the text as plain text. The mail
                // branch next adds a subject and the message/rfc822 type, and every other package
                // gets plain text with the message.
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    target.setType("text/plain");
                    target.putExtra(Intent.EXTRA_TEXT, msg);

                } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                    target.setAction(Intent.ACTION_SEND);
                    target.putExtra(Intent.EXTRA_TEXT, msg);
                    target.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    target.setType("message/rfc822");
                } else {
                    try {
                        target.setType("text/plain");
                    } catch (Exception e) {
                        target.setType("text/plain");
                        e.printStackTrace();
                    }
                    target.putExtra(Intent.EXTRA_TEXT, msg);
                }

                // Bluetooth goes first, messengers right after the first entry
                if (packageName.contains("bluetooth")) {
                    intents.add(0, new LabeledIntent(target, packageName, res.loadLabel(pm), res.icon));
                } else if (intents.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                    // The size check keeps add(1, ...) from throwing on an empty list, so a
                    // messenger found first is simply appended. Example: scan order mail,
                    // bluetooth, messenger gives [mail], then [bluetooth, mail], then [bluetooth,
                    // messenger, mail]. The chooser then targets bluetooth and offers messenger
                    // and mail.
                    intents.add(1, new LabeledIntent(target, packageName, res.loadLabel(pm), res.icon));
                } else {
                    intents.add(new LabeledIntent(target, packageName, res.loadLabel(pm), res.icon));
                }

            }

            // The head entry becomes the chooser target and is removed from the list so it is not
            // shown twice. With no candidates, get(0) throws and the catch below ends the call
            // without a chooser.
            Intent chooserIntent = Intent.createChooser(intents.get(0), resources.getString(R.string.share_with_friends));
            intents.remove(0);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new LabeledIntent[intents.size()]));
            context.startActivity(chooserIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends text as a plain-text send. The value share opens a system chooser; any other value is
     * used as the target package name. If that package has no matching activity,
     * ActivityNotFoundException is caught and nothing opens.
     */
    public static void shareText(Context context, String app, String text) {
        try {
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            // Adding the message to share to intent
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            //sent intent as text type
            emailIntent.setType("text/plain");

            try {
                if (app.equals("share")) {
                    context.startActivity(Intent.createChooser(emailIntent, "Share Lune"));
                } else {
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setPackage(app);
                    context.startActivity(emailIntent);
                }
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openExternalUrl(String url, Context context) {
        if (!url.contains("deeplinkapp://app")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a short app key to a package name and sends the text there through shareText. The key
     * all and any unknown key go to shareApp instead; the package then stays empty and shareText
     * is skipped. A Referral event with the key follows, whichever path was taken.
     */
    public static void shareToApp(Context context, String app, String url) {


        try {
            String packageName = "";
            // Switching on a null key throws straight into the outer catch, which also skips the
            // referral event below.
            switch (app) {
                case "whatsapp":

                    packageName = "com.whatsapp";

                    break;

                case "facebook":
                    packageName = "com.facebook.katana";

                    break;
                case "instagram":
                    packageName = "com.instagram.android";

                    break;

                case "messenger":
                    packageName = "com.facebook.orca";

                    break;
                case "line":
                    packageName = "jp.naver.line.android";

                    break;
                case "wechat":
                    packageName = "com.tencent.mm";

                    break;

                case "telegram":
                    packageName = "org.telegram.messenger";

                    break;
                case "viber":
                    packageName = "com.viber.voip";

                    break;


                case "imo":
                    packageName = "com.imo.android.imoim";

                    break;

                case "snapchat":
                    packageName = "com.snapchat.android";

                    break;
                case "hangout":
                    packageName = "com.google.android.talk";

                    break;
                case "skype":
                    packageName = "com.skype.raider";

                    break;
                case "BBM":
                    packageName = "com.bbm";

                    break;
                case "tumbler":
                    packageName = "com.tumblr";

                    break;
                case "twitter":
                    packageName = "com.twitter.android";

                    break;
                case "kick":
                    packageName = "kik.android";
                    break;

                case "pinterest":

                    packageName = "com.pinterest";
                    break;

                case "vk":

                    packageName = "com.vkontakte.android";
                    break;

                case "flicker":

                    packageName = "com.yahoo.mobile.client.android.flickr";
                    break;
                case "plus":

                    packageName = "com.google.android.apps.plus";
                    break;
                case "gmail":

                    packageName = "com.google.android.gm";
                    break;
                case "all":
                    shareApp(context, url);
                    break;


                // Unknown keys are treated exactly like all and open the custom share sheet.
                default:
                    shareApp(context, url);

            }

            try {
                // Empty only for all and unknown keys, and those were already handled by shareApp
                // above.
                if (!packageName.isEmpty()) {
                    shareText(context, packageName, url);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Logged after the share attempt and in its own try, so a failed share still
                // records the event.
                AppConfig.trackEvent("Referral", "User shared referal url", app, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isActive = true;


    public void onVideoClicked(String tag, String title, VideoItem item) {
    }

    /**
     * Registers two notification channels on API 26 and above. Creating a channel with an id that
     * already exists does not add a second one, so running this on every start keeps one channel
     * per id.
     */
    private void createNotificationChannels() {


        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "BeautyTips",
                        "Tips and Suggestions",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                channel.setDescription("Weekely Tips");

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // Kept in its own try, separate from the first channel, so a failure creating the
            // first does not stop this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "Others",
                        "Others",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                channel.setDescription("All other notifications");

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the active network exists and is connected. If the lookup throws, it falls
     * through to return true, so callers act as though the device were online.
     */
    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The app's private preferences file, named after the package. It is assigned partway through
     * onCreate, after the early steps that read the file directly. The billing callbacks, the
     * language fetch, the splash task and onResume use it.
     */
    SharedPreferences prefs;

    /**
     * Walks the items from billingClient.a(INAPP).b(). For each one whose b() equals PURCHASED and
     * whose e() contains premium, it stores the premiumapp preference and sets
     * AppConfig.premiumApp. It runs from the billing setup callback and also directly from
     * onCreate. Any throw ends the whole loop quietly.
     */
    private void checkPremiumPurchases() {

        try {
            for (Purchase item : billingClient.a(BillingClient.SkuType.INAPP).b()) {
                String sku = item.e();

                // Items with a null or empty e(), or any other state, skip the premium branch but
                // still reach the event logged at the end of the loop body.
                if (item.b() == Purchase.PurchaseState.PURCHASED && sku != null && !sku.isEmpty()) {

                    if (sku.contains("premium")) {
                        try {

                            prefs.edit().putBoolean("premiumapp", true).apply();

                            // The welcome-back dialog can appear only when premium was off in this
                            // process until now and the premiumrestart preference is already true.
                            // Otherwise the flag is just set.
                            if (!AppConfig.premiumApp) {
                                AppConfig.premiumApp = true;
                                if (prefs.getBoolean("premiumrestart", false)) {
                                    try {
                                        prefs.edit().putBoolean("premiumrestart", true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(true).setTitle(R.string.welcome_premium_back).setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    // Confirming starts SplashScreen in a cleared task
                                                    // with target none, finishing this instance first,
                                                    // so the app starts over with premium already
                                                    // stored.
                                                    Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("target", "none");

                                                    finish();
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).create();
                                        dialog.show();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Set again after the dialog branch, so the flag holds whether or not
                            // the dialog was shown.
                            AppConfig.premiumApp = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Logged once for every item returned, whatever its state or id, so a user with
                // several items produces several events per start.
                try {
                    AppConfig.trackEvent("Premium user open the app", AppConfig.simCountry, "PREMIUM", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the language list for this package and caches the raw JSON under appLanguages. When
     * the languages array has more than one entry it also sets multiplelanguages. A single entry
     * leaves that flag as it was, and a null result changes nothing.
     */
    private void fetchAppLanguages() {
        try {
            // The URL is the base from resources, then the package name, then the query string
            // from analytics. A null analytics throws here and is caught, so no request is made.
            String url = getString(R.string.language_url) + getPackageName() + analytics.getQueryParamsWithPrefix(MainActivity.this);
            Ion.with(MainActivity.this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (result != null) {
                        try {
                            prefs.edit().putString("appLanguages", result.toString()).apply();
                            JSONObject jsonObject = new JSONObject(result.toString());
                            JSONArray jsonArray = jsonObject.getJSONArray("languages");
                            // Only sets the flag to true; nothing here ever sets it back to false
                            // when the list shrinks.
                            if (jsonArray.length() > 1) {
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a load only for non-premium users, and only when no load is running and no ad is
     * already waiting, so repeated calls do not stack requests.
     */
    private void loadInterstitialAd() {
        try {
            if (!AppConfig.premiumApp) {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest;

                    // Built every time but attached only on the kids branch. There it passes a PG
                    // content rating to the AdMob adapter.
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", "PG");
                    // Package names containing kids take the second branch with the rating extras.
                    // Both branches register a fixed list of test device ids before building.
                    if (!getPackageName().contains("kids")) {
                        AdRequest.Builder builder = new AdRequest.Builder();

                        builder.addTestDevice("624561B039B3271B8717DF4031474C4F");
                        builder.addTestDevice("4A4C3AE335A745AD3483CDA1D6B65E37");
                        builder.addTestDevice("B81F19DC129E4EC818816A62860518E5");
                        builder.addTestDevice("ED41449328AFB68C61C1AE003FDAA8F7");
                        builder.addTestDevice("F11DD8CFB079E2679CC1C904F753CDC5");
                        builder.addTestDevice("BA47E88F3C68F1F8FFAAEEAF844B2189");
                        builder.addTestDevice("26D25F1635710897D9C713DFE7BDCDF2");
                        builder.addTestDevice("D2A6632A1AB038C1932E026437679F87");
                        builder.addTestDevice("AECF3F67B6CE5E91E6B46EE8E52A1546");
                        builder.addTestDevice("9B278A6E395B1995A21B64B60FCB9049");

                        adRequest = builder.build();


                    } else {
                        AdRequest.Builder builder = new AdRequest.Builder();

                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        builder.addTestDevice("624561B039B3271B8717DF4031474C4F");
                        builder.addTestDevice("4A4C3AE335A745AD3483CDA1D6B65E37");
                        builder.addTestDevice("B81F19DC129E4EC818816A62860518E5");
                        builder.addTestDevice("ED41449328AFB68C61C1AE003FDAA8F7");
                        builder.addTestDevice("D2A6632A1AB038C1932E026437679F87");
                        builder.addTestDevice("F11DD8CFB079E2679CC1C904F753CDC5");
                        builder.addTestDevice("BA47E88F3C68F1F8FFAAEEAF844B2189");
                        builder.addTestDevice("26D25F1635710897D9C713DFE7BDCDF2");
                        builder.addTestDevice("AECF3F67B6CE5E91E6B46EE8E52A1546");
                        builder.addTestDevice("D2A6632A1AB038C1932E026437679F87");
                        builder.addTestDevice("9B278A6E395B1995A21B64B60FCB9049");

                        adRequest = builder.build();

                    }

                    // The result arrives through the ad listener set in onCreate. A failed load
                    // leaves the ad unloaded, so the next showInterstitial call starts another
                    // load.
                    interstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Passed with every acknowledgement request. Its callback body is empty, so the outcome of an
     * acknowledgement is not acted on.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * True between onPause and onResume. The splash image callback reads it so the dialog is not
     * shown over a paused screen.
     */
    private boolean isPaused = false;


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // Called by the billing client after a purchase flow. When a() equals
            // BillingResponseCode.OK and the list is non-null, each purchase goes through
            // handlePurchase. The else branch only reads a() again and does nothing with it.
            if (billingResult.a() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For an item whose b() equals PURCHASED, it acknowledges the item when f() is false. If
     * premium was off and e() contains premium, it shows a one-time welcome dialog. It then marks
     * the app premium and logs the purchase. An item whose b() equals PENDING gets a notice with a
     * single button that only closes it.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.b() == Purchase.PurchaseState.PURCHASED) {

                // Acknowledgement is requested only when f() is false. Either way, processing
                // continues to the id check below.
                if (!purchase.f()) {
                    // Acknowledge the purchase.

                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.b();
                    // The builder receives c() from the purchase, and the built params go to the
                    // client with purchaseListener.
                    acknowledgePurchaseParams.a(purchase.c());
                    AcknowledgePurchaseParams acknowledgePurchaseResponseListener =
                            acknowledgePurchaseParams.a();

                    billingClient.acknowledgePurchase(acknowledgePurchaseResponseListener, purchaseListener);
                }

                    String sku = purchase.e();

                        if (sku != null && !sku.isEmpty()) {

                            if (sku.contains("premium")) {
                                try {

                                    // Only the first premium purchase seen while the flag is off
                                    // shows the dialog. It is not cancelable, so the user leaves
                                    // only through the button, which restarts the screen.
                                    if (!AppConfig.premiumApp) {
                                        AppConfig.premiumApp = true;

                                        try {
                                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle(R.string.welcome_premium).setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {

                                                        AppConfig.premiumApp = true;
                                                        //set the above flag to true, with this flag, ads are removed.
                                                        prefs.edit().putBoolean("premiumapp", true).apply();

                                                        // Restarts MainActivity in a cleared task and
                                                        // finishes this one. The new onCreate then finds
                                                        // premiumapp stored, applies the premium theme and
                                                        // skips creating the interstitial.
                                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("target", "none");
                                                        finish();
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).create();
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //set the above flag to true, with this flag, ads are removed.
                                    AppConfig.premiumApp = true;
                                    prefs.edit().putBoolean("premiumapp", true).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                // This block sits outside the id check, so every purchased item sets premiumApp
                // and the preference, whatever its e() holds.
                try {
                    AppConfig.premiumApp = true;
                    //set the above flag to true, with this flag, ads are removed.
                    prefs.edit().putBoolean("premiumapp", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AppConfig.trackEvent("Premium purchased", AppConfig.simCountry, "PREMIUM", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (purchase.b() == Purchase.PurchaseState.PENDING) {

                // Not cancelable; its button only closes it, and nothing is stored for a pending
                // purchase.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("Sorry, Your purchase is still pending").setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play." +
                        " Please contact Google Play team for further support.").setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
                dialog.show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fixes AppConfig.premiumSku to one id and asks the billing client for its details. In the
     * async reply, an entry whose i() equals that id has g() stored as the price and h() as the
     * macro. Both values go into AppConfig statics and into the monthlyPrice and price_macro
     * preferences.
     */
    public void fetchPremiumPrice() {

        try {

            AppConfig.premiumSku = "rstream_premium__iap";

            // Query the price of the premium in-app product
            List<String> skuList = new ArrayList<> ();
            // The query asks for this single id only, so at most one entry can match in the reply.
            skuList.add(AppConfig.premiumSku);

            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.setSkusList(skuList);
            params.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    try {
                        // Ignored unless a() equals BillingResponseCode.OK and the list is
                        // non-null; a failed query keeps whatever price was stored before.
                        if (billingResult.a() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails details : skuDetailsList) {

                                String sku = details.i();
                                String price = details.g();
                                String macro = String.valueOf(details.h());
                                if (sku.equals(AppConfig.premiumSku)) {
                                    AppConfig.monthlyPrice = price;
                                    prefs.edit().putString("monthlyPrice", price).apply();
                                    AppConfig.priceMacro = macro;
                                    prefs.edit().putString("price_macro", macro).apply();

                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes an app link. Two known prefixes are first rewritten to the deeplink.example host, an
     * optional catdisplayname= suffix overrides the title, and the link is logged. The first
     * matching path then decides what happens: a web view page, a share, a category, an article,
     * the article list, onboarding, the store page, feedback or a back press. openurlexternally
     * and unmatched links end in openExternalUrl.
     */
    public  void handleDeepLink(String deep_link, String catItemDisplayName, Context context){
        try {

            String catTitle = catItemDisplayName;
            String linkUrl ;
            try {
                linkUrl = deep_link;
                // Both rewrites bring older link forms to the deeplink.example host text, so the
                // contains checks below only need to know one form.
                if(linkUrl.contains("http://legacy.example/")){
                    linkUrl = linkUrl.replace("http://legacy.example/", "deeplink.example");

                }

                if(linkUrl.contains("deeplinkapp://app")){
                    linkUrl = linkUrl.replace("deeplinkapp://app", "deeplink.example");

                }

                try {
                    // Everything after catdisplayname= is URL-decoded into the title that the web
                    // view branches use. Example: ...catdisplayname=Easy%20Cakes gives Easy Cakes.
                    // Only element 1 is read, so text after a second marker is dropped.
                    if(linkUrl.contains("catdisplayname=")){
                        String details[] = linkUrl.split("catdisplayname=");
                        catTitle =   URLDecoder.decode(details[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Logged after the rewrite, so the event carries the normalized link rather
                    // than the raw one.
                    AppConfig.trackEvent("Deeplink", linkUrl, AppConfig.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (linkUrl.contains("deeplink.example")) {
                    if (linkUrl.contains("deeplink.example/referralurl/")) {
                        // Split with the REFERRAL pattern; element 1 is used as the page URL.
                        // Fewer than two pieces throws below, and the catch at the end skips
                        // openExternalUrl, so the link does nothing.
                        String[] details = DeepLinkPatterns.REFERRAL.split(linkUrl);
                        if (details != null && details.length > 1) {

                            String referLink = details[1];
                            // Reopens MainActivity with fragment set to webview and these args;
                            // its onCreate navigates straight to the web view destination.
                            Intent home = new Intent(context, MainActivity.class);
                            home.putExtra("fragment", "webview");
                            Bundle args = new Bundle();
                            args.putString("url", referLink);

                            try {
                                        // This title is replaced a few lines down by catTitle, or
                                        // by the app name when catTitle is null or empty.
                                        args.putString("title", context.getString(R.string.referFriendsTitle));
                                } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A #noparams marker anywhere in the target sets params false in the
                            // bundle given to the web view; any other target sets it true.
                            if(details[1] != null && details[1].contains("#noparams")){
                                args.putBoolean("params", false);
                            } else {
                                args.putBoolean("params", true);
                            }
                            args.putBoolean("referal", true);
                            args.putString("title", catTitle!= null && !catTitle.isEmpty() ? catTitle : AppConfig.appName);

                            home.putExtra("args", args);
                            context.startActivity(home);
                            return;

                        } else {
                            throw new Exception();
                        }
                    } else if (linkUrl.contains("deeplink.example/share/")) {
                        // After the SHARE split, element 1 holds key/text. The first slash segment
                        // picks the app, and the remainder, with that key and its slash removed,
                        // is the text. Example: all/Try this app gives key all and text Try this
                        // app. Text without a slash splits into one piece and is dropped.
                        String[] details = DeepLinkPatterns.SHARE.split(linkUrl);
                        if (details != null && details.length > 1) {
                            String detailsNew[] = details[1].split("/");
                            if (detailsNew != null && detailsNew.length > 1) {
                                String type = detailsNew[0];
                                shareToApp(context, type, details[1].replace(detailsNew[0]+"/", ""));
                            }


                        } else {
                            throw new Exception();
                        }
                        return;
                    } else if (linkUrl.contains("deeplink.example/category/")) {
                        // Element 1 split on slashes must give at least two pieces; the first is
                        // used as both tag and title. Example: cakes/all opens cakes. A bare
                        // cakes/ gives one piece, because trailing empty strings are dropped, and
                        // opens nothing.
                        String[] details = DeepLinkPatterns.CATEGORY.split(linkUrl);
                        if (details != null && details.length > 1) {
                            String detailsNew[] = details[1].split("/");
                            if (detailsNew != null && detailsNew.length > 1) {
                                // Category links sort without recency and ask for sliding, and may
                                // be preceded by an interstitial through the shared counter.
                                openVideoFragment(detailsNew[0], detailsNew[0], false, true);

                            }
                        } else {
                            throw new Exception();
                        }

                        return;
                    } else if (linkUrl.contains("deeplink.example/article/")) {
                        // Same rule as the category branch: the first piece is the article id, and
                        // at least one more piece must follow it.
                        String[] details = DeepLinkPatterns.ARTICLE.split(linkUrl);
                        if (details != null && details.length > 1) {
                            String detailsNew[] = details[1].split("/");
                            if (detailsNew != null && detailsNew.length > 1) {
                                // push is false here, so this opening counts toward the ad rhythm
                                // and may show an interstitial first.
                                openArticle(detailsNew[0],false);

                            }
                        } else {
                            throw new Exception();
                        }

                        return;
                    }  else if (linkUrl.contains("deeplink.example/articles")) {

                        try {

                            // An empty id opens the article list instead of a single article.
                            openArticle("",false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (linkUrl.contains("deeplink.example/buypremium") || linkUrl.contains("deeplink.example/premium")) {
                        try {

                            // The stored id is passed, but openOnboarding does not use its
                            // argument.
                            openOnboarding(AppConfig.premiumSku);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    } else if (linkUrl.contains("deeplink.example/openurl/")) {
                        // Handled like the referral branch, but without the referral flag or the
                        // fixed refer title; the title comes only from catTitle or the app name.
                        String[] details = DeepLinkPatterns.OPEN_URL.split(linkUrl);
                        if (details != null && details.length > 1) {
                            Intent home = new Intent(context, MainActivity.class);
                            home.putExtra("fragment", "webview");
                            Bundle args = new Bundle();
                            args.putString("url", details[1]);
                            if(details[1] != null && details[1].contains("#noparams")){
                                args.putBoolean("params", false);
                            } else {
                                args.putBoolean("params", true);
                            }
                            args.putString("title", catTitle!= null && !catTitle.isEmpty() ? catTitle : AppConfig.appName);
                            home.putExtra("args", args);
                            context.startActivity(home);


                        } else {
                            throw new Exception();
                        }

                        return;
                    }  else if (linkUrl.contains("deeplink.example/openurl2/")) {
                        // Identical handling to openurl/. The two never both match, because
                        // openurl/ is not a substring of openurl2/.
                        String[] details = DeepLinkPatterns.OPEN_URL2.split(linkUrl);
                        if (details != null && details.length > 1) {
                            Intent home = new Intent(context, MainActivity.class);
                            home.putExtra("fragment", "webview");
                            Bundle args = new Bundle();
                            args.putString("url", details[1]);
                            if(details[1] != null && details[1].contains("#noparams")){
                                args.putBoolean("params", false);
                            } else {
                                args.putBoolean("params", true);
                            }
                            args.putString("title", catTitle!= null && !catTitle.isEmpty() ? catTitle : AppConfig.appName);
                            home.putExtra("args", args);
                            context.startActivity(home);


                        } else {
                            throw new Exception();
                        }

                        return;
                    } else if (linkUrl.contains("deeplink.example/openurlexternally/")) {
                        String[] details = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(linkUrl);
                        if (details != null && details.length > 1) {
                            // Only replaces linkUrl and leaves the chain, so openExternalUrl below
                            // opens the extracted address.
                            linkUrl = details[1];

                        } else {
                            throw new Exception();
                        }
                    } else if (linkUrl.contains("deeplink.example/review")) {
                        Intent intent;
                        try {
                            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                            // The store intent and the toast come first. If building them throws,
                            // the method returns without opening anything.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // A failure to start the store activity is swallowed without logging, and
                        // the method returns either way.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                        return;

                    } else if (linkUrl.contains("deeplink.example/feedback")) {
                        try {
                            // Feedback reopens MainActivity on the web view with an empty URL, the
                            // feedback flag set and a fixed title.
                            Intent home = new Intent(context, MainActivity.class);
                            home.putExtra("fragment", "webview");
                            Bundle args = new Bundle();
                            args.putBoolean("feedback", true);
                            args.putString("url", "");
                            args.putString("title", "Feedback");
                            home.putExtra("args", args);
                            context.startActivity(home);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (linkUrl.contains("deeplink.example/goback")) {
                        // Works only when the given context is an Activity. Any other context
                        // throws on the cast, the exception is caught, and nothing happens.
                        try {

                                ((Activity) context).onBackPressed();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // Reached by openurlexternally, by links outside the deeplink.example host, and by
                // deeplink.example paths that match no branch above.
                openExternalUrl(linkUrl, context);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the onboarding screen with the fromCardView extra; the sku argument is not passed on.
     */
    void openOnboarding(String sku){
        try {
            Intent onboardingIntent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            onboardingIntent.putExtra("fromCardView","fromCardView");
            MainActivity.this.startActivity(onboardingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Order matters here. Theme and locale are set before super.onCreate and setContentView, so
     * the first inflation uses them. Navigation is wired next. Then come the premium intro,
     * billing, notification channels, analytics, language fetch, push topics, ads and link
     * routing, each in its own try so one failure does not stop the rest. The splash task is last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String category = "";
        try {
            // Reads the preferences file directly, since prefs is not assigned until later in this
            // method.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A saved language other than en is passed on, but applyLocale only changes anything
            // when the current configuration is English.
            String langCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(langCode);
            if (!langCode.equals("en")) {
                applyLocale(MainActivity.this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);


        // Must run before the controller lookup and setupNavigation, which both find views and
        // fragments in this layout.
        setContentView(R.layout.activity_main_fragmented);

        try {
            String notifyReceive = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive", "abc");
            Log.d("notifyreceive", notifyReceive);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failed lookup leaves navController null. The webview navigation below then throws
            // and is caught, so that launch shows the default destination.
            navController = Navigation.findNavController(MainActivity.this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            bottomNav = findViewById(R.id.nav_view);
            setupNavigation();
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            // A relaunch from handleDeepLink arrives with fragment set to webview and an args
            // bundle, which go straight to the web view destination.
            if ("webview".equals(getIntent().getStringExtra("fragment"))) {
                navController.navigate(R.id.cookbookWebViewFragment, getIntent().getBundleExtra("args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only these three package names keep the search tab after this check.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                bottomNav.getMenu().removeItem(R.id.searchFragment2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The search and article tabs are also removed when a non-English language is saved or
        // when the package is in this list. This condition is not wrapped in a try, but each
        // removal is.
        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")
                || getPackageName().equals("glowing.skin.face.yoga")
                || getPackageName().equals("com.recipes.cookingvideos")
                || getPackageName().equals("learn.instruments.free") || getPackageName().equals("rstream.scarf.hijabs")
                || getPackageName().equals("learn.languages.free")
                || getPackageName().equals("comics.manga.reviews.toon")
                || getPackageName().equals("manga.comics.music.toon")
                || getPackageName().equals("speak.spanish.learning.apps")
                || getPackageName().equals("learn.drawing.tattoos")
                || getPackageName().equals("outfit.planner.ideas.fashion")
                || getPackageName().equals("short.hairstyles.steps")
                || getPackageName().equals("diy.recycled.craft.ideas")
                || getPackageName().equals("draw.cartoon.characters")
                || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.kidssongs")
                || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("speak.learn.french.apps")
                || getPackageName().equals("guided.meditation.for.work")
                || getPackageName().equals("app.guided.meditation.focus")
                || getPackageName().equals("com.ixnonor.booksummaries")
                || getPackageName().equals("speak.learn.korean.apps")
                || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks")
                || getPackageName().equals("learn.japanese.language.speak")
                || getPackageName().equals("salad.recipes.weightloss")
                || getPackageName().equals("hiit.timers.workouts") || getPackageName().equals("yoga.weightloss.workout")
                || getPackageName().equals("funny.animal.videos")
                || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training")
                || getPackageName().equals("kitty.funny.cat.videos")
                || getPackageName().equals("dance.weightloss.workout")
                || getPackageName().equals("learn.english.speaking.today")
                || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("learn.drums.beginners")
                || getPackageName().equals("low.carb.weightloss.plan")
                || getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("manga.anime.toon")
                || getPackageName().equals("com.ixnonor.crockpotrecipes")
                || getPackageName().equals("learning.guitar.chords") || getPackageName().equals("com.ixnonor.lifehacks")) {
            try {
                bottomNav.getMenu().removeItem(R.id.searchFragment2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                bottomNav.getMenu().removeItem(R.id.articleRead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            // A launch from the one-time notification turns the intro flow back on, even when an
            // earlier instance in this process had switched it off.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                showIntro = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Proceeds only when the device is online (or the check threw), introductoryshow is
            // true and premiumapp is false. Each such launch increments appOpenedtime.
            if (showIntro) {
                if (isNetworkConnected(MainActivity.this)) {
                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                        int appOpened = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
                        // Example: the first qualifying launch stores 1, the second 2 and the
                        // third 3. The premium screen below opens only on the first two, and the
                        // splash check at the end skips the launch that stored 2.
                        appOpened++;

                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", appOpened).apply();


                        int morningData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
                        Log.d("calendartime", "morning data is " + morningData + " the data : " + getString(R.string.premium_discount));

                        // Handed to the purchase manager. restartApp starts a fresh MainActivity
                        // and always finishes this one in finally, even if the start threw.
                        PurchaseListeners.AppRestartListener test = new PurchaseListeners.AppRestartListener() {

                            @Override
                            public void restartApp(Context context) {
                                try {

                                    Intent intent = new Intent(context, MainActivity.class);
                                    startActivity(intent);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    finish();
                                }
                            }

                        };

                        // Also handed to the manager. When called, it schedules a daily repeating
                        // broadcast to sendNotification, starting now, under a fixed request code.
                        // With FLAG_UPDATE_CURRENT and the same code, scheduling again replaces
                        // the earlier alarm rather than adding a second one.
                        PremiumOneTime.NotificationListener notificationCallback = new PremiumOneTime.NotificationListener() {
                            @Override
                            public void sendOneTimeNotification() {

                                Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                                //Application Opened Time
                                Calendar calendarStart = Calendar.getInstance();

                                Log.d("calendartime", "morning " + calendarStart.getTimeInMillis() + " , " + calendarStart.getTime());

                                Intent alarmIntent = new Intent(MainActivity.this, sendNotification.class);
                                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                final int requestCode = 106;
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarStart.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


                            }
                        };

                        try {
                            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) < 3) {
                                Intent main = new Intent(MainActivity.this, MainActivity.class);

                                OneTimePurchaseManager premium = new OneTimePurchaseManager();
                                // Listeners are registered on the manager before PremiumOneTime
                                // starts. The packageId extra below is a fixed string, not this
                                // app's package name.
                                premium.setListeners(getPackageName(), notificationCallback, MainActivity.this, test);

                                Intent premiumIntent = new Intent(MainActivity.this, PremiumOneTime.class);
                                premiumIntent.putExtra("packageId", "keto.weightloss.diet.plan");

                                // The notification origin is passed on, so the premium screen can
                                // tell this launch apart.
                                if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                                    premiumIntent.putExtra("fromOneTimeNotifiacation", true);
                                }

                                startActivity(premiumIntent);


                                try {
                                    Bundle params = new Bundle();

                                    params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                                    // Logged on every launch where the premium screen opens,
                                    // carrying the saved language, although the event name refers
                                    // to the notification.
                                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("oneTimeNotificationOpened", params);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


            try {

                // Runs after the intro block whatever happened in it. Once introductoryshow is
                // true, showIntro is switched off for later instances in the process, until a
                // notification launch sets it again.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                    showIntro = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        getPackageName();

        try {

            // Kept for routing near the end of onCreate, and for the splash condition, which needs
            // it empty.
            if (getIntent().hasExtra("link")) {

                deepLink = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String tag = "";
        try {
            // Read only from an explicit extra here. The tags branch of the link routing below can
            // replace it with the decoded tag.
            if (getIntent().hasExtra("tag")) {
                tag = getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            // From here on prefs is set; the billing callbacks, the language fetch, the splash
            // task and onResume all read it.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {

            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.b();
            // Registering this activity as the listener is what routes purchase results into
            // onPurchasesUpdated.
            builder.setListener(this);
            billingClient = builder.a();


            // The connection is asynchronous. Only after a setup callback whose a() equals
            // BillingResponseCode.OK are owned purchases checked and the price fetched. The
            // disconnect callback does nothing.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.a() == BillingClient.BillingResponseCode.OK) {

                        try {
                            checkPremiumPurchases();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            fetchPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();

        }


        Tracker tracker = null;
        try {
            // The tracker comes from the application class. If the cast or call fails, it stays
            // null and AppConfig is created with a null tracker.
            tracker = ((AnalyticsApplication) getApplication()).getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Created only when still null, so this instance keeps one AppConfig. Later steps need
            // it for the load count, query strings and version name.
            if (analytics == null) {
                analytics = new AppConfig(MainActivity.this, tracker, firebaseAnalytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            analytics.incrementLoadCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetching languages
        try {
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Topic setup runs until it completes once. The subscribed flag is written after the
            // first calls, so later launches skip the block. The language topic is the package
            // name plus the saved language, so package p with fr gives p_fr, and that name is
            // stored under subscribedTopic.
            if (!(Boolean.valueOf(prefs.getBoolean("subscribed", false)))) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                // The plain package-name topic is dropped, leaving the language-specific topic
                // above to receive this app's messages.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());

                // simCountry and versionCode are read from AppConfig statics as they stand at this
                // moment in startup.
                String simTopic = "sim_" + AppConfig.simCountry;
                FirebaseMessaging.getInstance().subscribeToTopic(simTopic);


                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppConfig.versionCode));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Called again here without waiting for the billing connection. Any throw is caught,
            // and the setup callback runs it again once connected.
            checkPremiumPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Create the InterstitialAd and set it up.
        if (!AppConfig.premiumApp) {
            // Skipped entirely for premium users, so interstitialAd stays null and every ad path
            // falls back to running the queued step directly.
            try {
                MobileAds.initialize(this);
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.google_inter_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        try {
                            // The queued step is posted rather than run inline, so it starts after
                            // the ad callback has returned. It is cleared so it cannot run a
                            // second time.
                            if (pendingAction != null) {
                                new Handler().postDelayed(pendingAction, 1);
                            }
                            pendingAction = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // A new ad is requested as soon as one closes, so the next opening
                            // that hits the counter can show it.
                            loadInterstitialAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                });
                // The first load starts right away, so an ad may already be ready by the second
                // counted opening.
                loadInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            AppConfig.trackEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The launch link is checked in this order: /articles for the list, /article/ for one
            // id, then, for the deeplink.example host, /tags, /category, /video, and anything else
            // through handleDeepLink with push as its title argument. The article paths pass push
            // true, so no ad comes first.
            if (deepLink != null && deepLink.contains("/articles")) {
                openArticle("",true);
                try {
                    Bundle params = new Bundle();

                    params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationArticlesOpened", params);


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (deepLink != null && deepLink.contains("/article/")) {

                String id = "";
                try {
                    // Example: .../article/42 gives id 42. A link ending at article/ has no
                    // element 1, so the throw is caught and the list opens instead.
                    id = deepLink.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (id != null && !id.isEmpty()) {
                    openArticle(id,true);

                } else {
                    openArticle("",true);
                }


                try {
                    Bundle params = new Bundle();

                    params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationArticleOpened", params);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("deeplink.example")) {

                if (deepLink.contains("/tags")) {
                    // The text after /tags/ is URL-decoded and used as both tag and title, sorted
                    // by recency. A link with /tags but no /tags/ throws here, and the outer catch
                    // drops the rest of the routing.
                    tag = URLDecoder.decode(deepLink.split("/tags/")[1]);

                    openVideoFragment(tag, tag, true, true);


                    try {
                        Bundle params = new Bundle();

                        params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationTagsOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/category")) {
                    // Same pattern as tags, with the recency flag off. A link holding /category
                    // but not /category/ throws into the outer catch.
                    category = URLDecoder.decode(deepLink.split("/category/")[1]);

                    openVideoFragment(category, category, false,true);


                    try {
                        Bundle params = new Bundle();

                        params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationCategoryOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/video")) {
                    // The decoded text after /video/ becomes the player code. The title and
                    // channel extras come from an item that only had its code set.
                    String code = URLDecoder.decode(deepLink.split("/video/")[1]);

                    try {

                        VideoItem item = new VideoItem();
                        item.setCode(code);

                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", item.getCode());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("channel", item.getChannel());
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Anything else on the deeplink.example host goes through the general router,
                    // with push as the display name, so its title rules apply.
                    handleDeepLink(deepLink,"push", MainActivity.this);
                    try {
                        Bundle params = new Bundle();

                        params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationDeeplinkOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if ((category == null || category.isEmpty()) && tag != null) {
            tag.isEmpty();
        }




        try {
            // The splash task starts only on a plain launch: not from the one-time notification,
            // not on the launch where appOpenedtime is 2, and with no launch link. It also needs
            // the home tab selected and no earlier run in this process.
            if (!getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)
                    && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) != 2
                    && (deepLink == null || deepLink.isEmpty())) {
                try {
                    if (!splashShown) {
                        if(bottomNav.getSelectedItemId() == R.id.homeBannerFragment) {
                            new SplashTask().execute();
                            // Set only after execute, so a launch landing on another tab leaves
                            // the chance open for a later MainActivity in the process.
                            splashShown = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("notshowingsplash", "true "+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the splash URL in the background, then in onPostExecute fetches the splash JSON with
     * Ion and picks one entry. It prepares a dialog that is shown only once its image has loaded.
     * The fields hold the chosen entry so the click listeners can act on it later.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {

        String splashUrl ;

        String message = "";
        String buttonType = "";
        String url = "";
        String fragment = "";
        String image = "";
        String button = "";

        String splashPriority ;

        Boolean shouldShow = false;


        SplashTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Adds the shared query string from analytics and fixes the page parameter to
                // home.
                splashUrl  = getString(R.string.splash_url)+analytics.getQueryParamsWithPrefix(getApplicationContext());

                splashUrl = splashUrl + "&apppage=home";

                // pass=1 is sent only on the very first run, because the flag is cleared right
                // after it is added.
                if (prefs.getBoolean("firstAppLaunch",true)){
                    splashUrl = splashUrl+"&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();

                }

            } catch (Exception e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
            try {
                // Ion runs the request itself with a 60-second timeout and one extra header whose
                // value comes from a string resource. A null result throws at the first read, the
                // single-object fallback throws too, and the outer catch ends the callback without
                // a dialog.
                Ion.with(getApplicationContext()).load(splashUrl).setTimeout(60000).setHeader("bolton", getString(R.string.colour)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            JsonObject sel = null;

                            try {

                                JsonArray splashes = result.getAsJsonArray("splashes");
                                // Example: messageSplash holds empty | Sale and the entries are
                                // Sale then News, so News is picked. A missing message leaves it
                                // null, contains(null) throws, and the catch switches to the
                                // single splash object. If nothing qualifies, sel stays null and
                                // the reads below throw, so no dialog is built.
                                for (int j = 0; j < splashes.size(); j++) {

                                    String message = null;

                                    try {
                                        message = splashes.get(j).getAsJsonObject().get("message").getAsString();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    String unlimited = null ;
                                    try {
                                        unlimited =  splashes.get(j).getAsJsonObject().get("unlimited").getAsString();
                                    } catch (Exception e1) {

                                    }

                                    // Pick the first splash not shown yet, or one marked unlimited
                                    if (!prefs.getString("messageSplash", "empty").contains(message) || (unlimited != null && unlimited.equals("true"))) {
                                        sel = splashes.get(j).getAsJsonObject();
                                        break;
                                    }

                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                // Fallback for responses without a splashes array, or with an
                                // entry that made the loop throw: the single splash object is used
                                // instead.
                                sel = result.getAsJsonObject("splash");
                            }

                            // message, image, button and type must all be present on the chosen
                            // entry; a missing one throws into the outer catch and no dialog is
                            // built.
                            message = sel.get("message").getAsString();
                            image = sel.get("image").getAsString();
                            button = sel.get("button").getAsString();
                            splashPriority = "0";
                            buttonType = sel.get("type").getAsString();

                            try {
                                if (buttonType.contains("http://legacy.example/")) {
                                    buttonType = buttonType.replace("http://legacy.example/", "deeplink.example");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Only the url and inapp types read an extra target field. A null, the
                            // text null, an empty string or any other type reads nothing more.
                            if ((buttonType != null) && (!buttonType.equals("null")) && !buttonType.isEmpty()) {
                                if (buttonType.toLowerCase().equals("url")) {
                                    url = sel.get("url").getAsString();
                                } else if (buttonType.toLowerCase().equals("inapp")) {
                                    fragment = sel.get("fragment").getAsString();

                                }
                            }

                            try{
                                // Repeats the selection test on the chosen entry, so the fallback
                                // splash object is also held back once its message has been
                                // recorded.
                                if (!prefs.getString("messageSplash", "empty").contains(message) || (sel.has("unlimited") && sel.get("unlimited").getAsString().equals("true"))) {
                                    shouldShow = true;
                                }

                            } catch(Exception e1){
                                e1.printStackTrace();
                            }

                            try {
                                if (!shouldShow) {
                                    return;
                                }
                                // The dialog is fully built now but only shown later, from the
                                // image callback, once Glide reports the resource ready.
                                splashDialog = new Dialog(MainActivity.this);
                                splashDialog.setCancelable(true);

                                try {
                                    // Requesting a window feature has to happen before
                                    // setContentView, which is why this call comes first.
                                    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                splashDialog.setContentView(R.layout.flash_dialog);

                                ImageView flashButton = splashDialog.findViewById(R.id.flashButton);
                                ImageView flashImage = splashDialog.findViewById(R.id.imageFlash);
                                TextView flashText = splashDialog.findViewById(R.id.textFlash);
                                TextView flashButtonText = splashDialog.findViewById(R.id.buttonText);
                                ImageView flashClose = splashDialog.findViewById(R.id.flashClose);

                                flashText.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                                flashText.setText(message);
                                flashButtonText.setText(button);

                                try {
                                    flashButtonText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                    flashText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                // Glide loads the image with a placeholder. A failed load returns
                                // false from the listener, the show call is never reached, and the
                                // dialog stays hidden.
                                RequestBuilder<Drawable> glideRequest =
                                        Glide.with(MainActivity.this)
                                                .load(image)
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default, null));
                                glideRequest.listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                     DataSource dataSource, boolean isFirstResource) {

                                        try {
                                            // Shown only if the home tab is still selected and the
                                            // activity is not paused when the image arrives.
                                            if(bottomNav.getSelectedItemId() == R.id.homeBannerFragment) {
                                                    if (!isPaused) {
                                                        splashDialog.show();
                                                    }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        try {

                                            // The shown event is logged even when the checks above
                                            // kept the dialog hidden.
                                            AppConfig.trackEvent("Splash dialog shown", message, "AppVersion: " + analytics.versionName, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                });

                                glideRequest.into(flashImage);

                                // Closing does not record the message, so a closed splash can
                                // appear again on a later process start.
                                flashClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            splashDialog.cancel();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                        try {

                                            AppConfig.trackEvent("Splash dialog Cancelled", message, "AppVersion: " + analytics.versionName, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });


                                // Shared by the button and the image. It first appends the message
                                // to messageSplash with a separator, so the entry is skipped next
                                // time unless it is unlimited. Example: empty becomes empty |
                                // Sale. It then logs the click and acts on the type.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            String flashMessaages = prefs.getString("messageSplash", "empty");
                                            prefs.edit().putString("messageSplash", flashMessaages + " | " + message).apply();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        try {

                                            AppConfig.trackEvent("Splash dialog clicked", message, "AppVersion: " + analytics.versionName, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The display type only closes. The url type routes
                                            // deeplink.example links through handleDeepLink and
                                            // opens any other non-empty URL in a browser. The
                                            // inapp type routes its target. Any other type leaves
                                            // the dialog open.
                                            if ((buttonType != null) && (!buttonType.equals("null")) && !buttonType.isEmpty()) {
                                                if (buttonType.toLowerCase().equals("display")) {
                                                    try {
                                                        splashDialog.cancel();
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                } else if (buttonType.toLowerCase().equals("url")) {
                                                    try {

                                                        if (url != null && url.contains("deeplink.example")) {

                                                            handleDeepLink(url,"",MainActivity.this);
                                                        } else if ((url != null) && !url.isEmpty()) {
                                                            try {
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                                browserIntent.setData(Uri.parse(url));
                                                                startActivity(browserIntent);
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }

                                                        splashDialog.cancel();

                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    return;
                                                } else if (buttonType.toLowerCase().equals("inapp")) {
                                                    if ((fragment != null) && !fragment.isEmpty()) {


                                                        if (fragment.contains("instacam://app")) {
                                                            fragment = fragment.replace("instacam://app","deeplink.example");
                                                        }

                                                        // An inapp target outside the deeplink.example host
                                                        // is not opened, but the dialog still closes below.
                                                        if(fragment.contains("deeplink.example")){
                                                            handleDeepLink(fragment,"",MainActivity.this);
                                                        }

                                                        try {
                                                            splashDialog.cancel();

                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        return;
                                                    }
                                                    try {
                                                        splashDialog.cancel();

                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                };

                                // Both the button and the image run the same listener, so tapping
                                // either counts as a click.
                                flashButton.setOnClickListener(listener);
                                flashImage.setOnClickListener(listener);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new Typeface from the asset on every call; nothing is cached between calls.
     */
    public Typeface getRobotoTypeface(Context context){
        Typeface robotoMediumItalic = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        return robotoMediumItalic ;
    }


    /**
     * Stops analytics.dataManager and sets ContentFragment.exitState to 1 before the framework
     * teardown. Each step is in its own try, so a null analytics does not block the rest.
     */
    @Override
    protected void onDestroy() {
        try {
            analytics.dataManager.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ContentFragment.exitState = 1;

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }



    /**
     * On the home tab, for a non-premium user with an ad loaded, the first back press shows the ad
     * and queues the exit dialog in pendingAction, which onAdClosed then posts. Any other case
     * takes the default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (bottomNav.getSelectedItemId() == R.id.homeBannerFragment && !AppConfig.premiumApp && interstitialAd != null && interstitialAd.isLoaded() && !exitPending) {
                exitPending = true;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The queued exit dialog runs only when the ad closes, through the listener set up
                // in onCreate.
                showInterstitial();
            } else {
                super.onBackPressed();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // If anything above throws, the default back handling still runs, so back never does
            // nothing.
            super.onBackPressed();
        }
    }


    /**
     * Not cancelable, so it closes only through its buttons: exit finishes the activity and cancel
     * just closes the dialog.
     */
    public void showExitDialog() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setMessage(R.string.sure_to_exit).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        dialogInterface.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the first back press that shows an ad. Nothing in this class sets it back to false,
     * so later back presses skip the ad and go straight to the default handling.
     */
    boolean exitPending = false;

    // Binds the bottom navigation to the nav host's controller
    public void setupNavigation() {

        try {

            // Needs the layout from setContentView. A missing host fragment throws on the cast or
            // on getNavController, is caught, and leaves the bar unbound.
            NavHostFragment navHostFragment = (NavHostFragment)  getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the activity as paused and dismisses a visible splash. A dismissed splash is not shown
     * again after resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if(splashDialog != null && splashDialog.isShowing()){
                splashDialog.dismiss();
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * When the showPremium preference is true, it is cleared first and then onboarding opens, so
     * one request gives exactly one opening. The paused flag is cleared before the framework
     * resume.
     */
    @Override
    protected void onResume() {


        try{
            if(prefs.getBoolean("showPremium",false)){
                prefs.edit().putBoolean("showPremium",false).apply();
                openOnboarding(AppConfig.premiumSku);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {

        super.onStop();
    }




    /**
     * Opens the video list in SecondMainActivity through a VideoRunnable. When adCounter is a
     * multiple of 3 and an ad is loaded, the ad is shown and the runnable waits in pendingAction
     * for onAdClosed; otherwise it is posted after 10 ms. The counter goes up on every call,
     * whether or not an ad was shown.
     */
    public void openVideoFragment(String tag, String title, boolean sortRecency, boolean sliding){
        try {
            boolean adShown = false ;
            try {
                // Every third opening shows an interstitial first
                if (adCounter % 3 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialPending = false;
                    showInterstitial();
                    adShown = true;
                } else {

                    try {
                        interstitialPending = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Incremented after the check, so the value seen by this call decides the ad.
                // Example: 5 shows none and stores 6, and the next call shows one if loaded.
                adCounter++;
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Stored even when no ad is shown, so an ad that closes later and finds this still
                // queued would start it as well.
                pendingAction = new VideoRunnable(tag, title, sortRecency, sliding);

                if(!adShown) {
                    new Handler().postDelayed(pendingAction,10);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a loaded ad and returns true; otherwise it starts a load and returns false. Premium
     * users always get false and no load is started.
     */
    public boolean showInterstitial(){
        try {
            if (!AppConfig.premiumApp) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    return true;
                } else {

                    try {
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Carries the arguments of one openVideoFragment call until it runs, either from a delayed
     * post or from onAdClosed.
     */
    class VideoRunnable implements Runnable {

        String tag, title;
        boolean sortRecency;
        boolean sliding ;
        public VideoRunnable(String tag, String title, boolean sortRecency, boolean sliding) {

            this.tag = tag;
            this.title = title;
            this.sortRecency = sortRecency;
            this.sliding = sliding;
        }

        /**
         * The extras use fixed keys: code carries the tag, name the title, tag the recency flag,
         * and sliding is always the string true, whatever was passed in.
         */
        @Override
        public void run() {
            try {

                Intent secondaryIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                secondaryIntent.putExtra("videofragment", true);
                secondaryIntent.putExtra("code", tag);
                secondaryIntent.putExtra("name", title);
                secondaryIntent.putExtra("sliding", "true");
                secondaryIntent.putExtra("tag",sortRecency);

                startActivity(secondaryIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like openVideoFragment, but a push opening never shows an ad and premium users skip
     * the ad check. The counter still rises on every call, premium or push included. So a push
     * opening at 3 shows nothing and moves the counter to 4. The Article page opened event is
     * logged with the id, which is empty for the list.
     */
    public  void  openArticle(String id, boolean push){
        try {
            boolean adShown = false;
            if(!AppConfig.premiumApp) {
                // Unlike openVideoFragment, this also requires a non-premium user, and it never
                // shows an ad for a push opening.
                if (!push && adCounter % 3 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialPending = false;
                    showInterstitial();
                    adShown = true;
                } else {

                    try {
                        interstitialPending = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            adCounter++;
            try {
                pendingAction = new ArticleRunnable(id, push);
                if(!adShown) {
                    new Handler().postDelayed(pendingAction, 10);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            AppConfig.trackEvent("Article page opened", id, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * Starts SecondMainActivity with the article flag, the id (empty for the list) and the push
     * flag.
     */
    class ArticleRunnable implements Runnable {
        String id ;

        boolean push  ;
        public ArticleRunnable(String id, boolean push) {
            this.id = id;
            this.push = push ;

        }

        @Override
        public void run() {
            try {
                Intent secondaryIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                secondaryIntent.putExtra("articlefragment", true);
                secondaryIntent.putExtra("id", id);
                secondaryIntent.putExtra("push", push);
                startActivity(secondaryIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs before onCreate. It wraps the incoming base context through LocaleWrapper with the
     * saved language, which is en when none is stored. A throw skips the parent call and is
     * logged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            SharedPreferences prefs = newBase.getSharedPreferences(newBase.getPackageName(), Context.MODE_PRIVATE);
            String lang = prefs.getString("languageset", "en");

            super.attachBaseContext(LocaleWrapper.wrap(newBase, new Locale(lang)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
