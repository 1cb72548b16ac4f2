/*
 * Exercises MainActivity startup, billing, ads and exit flow, as well as the push service, the
 * referrer receiver, the one-time offer alarm, event tracking, query-parameter building and the
 * paging switch of CustomViewPager. setUp resets app state, turns showIntro on, resets billing and
 * keeps the shared preferences that most assertions read, since the app records its state there:
 * load count, premium flag, prices and languages. Side effects are read from Robolectric shadows:
 * started intents, dialogs, notifications and alarms. Static fields such as AppConfig.premiumApp,
 * MainActivity.adCounter and InterstitialAd.shown keep state between calls, so tests set or sample
 * them before acting.
 */
package com.ixnonor.crafts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kitty.funny.cat.videos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        // showIntro is static, so it is set again for each test rather than left at whatever an
        // earlier test set.
        MainActivity.showIntro = true;
        // Billing is reset before each test, since the tests below add purchases and SKU details
        // through its static methods.
        BillingClient.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = AppHost.prefs();
    }

    /**
     * Builds a MainActivity with no launch extras and takes it through setup. Each call counts as
     * one more app load, which the first test relies on.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the private interstitialAd field by reflection. A null value means the activity made
     * no ad, which is how the premium test tells that ads are off.
     */
    static InterstitialAd interstitial(MainActivity main) throws Exception {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(main);
    }

    @Test
    public void mainActivityStartsWithItsNavigationChannelsTopicsAndLanguages() throws Exception {
        // Topics are cleared first, so the subscriptions checked come only from this launch.
        FirebaseMessaging.getInstance().topics.clear();
        MainActivity main = main();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // The bottom navigation has a single item, the home banner, which is both selected and the
        // nav controller's current destination.
        assertEquals(1, nav.getMenu().size());
        assertEquals(R.id.homeBannerFragment, nav.getSelectedItemId());
        assertEquals(R.id.homeBannerFragment, main.navController.getCurrentDestination().getId());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("BeautyTips"));
        assertNotNull(manager.getNotificationChannel("Others"));
        // The first launch subscribes to "all", "apppromotion", the package-plus-language topic
        // and "1", and counts one load. The language list is stored later, so the test idles until
        // multiplelanguages turns true.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(java.util.Arrays.asList("all", "apppromotion", "kitty.funny.cat.videos_en", "1")));
        assertEquals(1, prefs.getInt("total_appload", 0));
        AppHost.idleUntil(() -> prefs.getBoolean("multiplelanguages", false));
        assertTrue(prefs.getString("appLanguages", "").contains("\"de\""));

        // A second launch subscribes to no topics again, yet still raises total_appload to 2.
        FirebaseMessaging.getInstance().topics.clear();
        main();
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());
        assertEquals(2, prefs.getInt("total_appload", 0));
    }

    @Test
    public void aStorePurchaseRestoresPremiumWithItsThemeAndNoAds() throws Exception {
        // A purchased, already-acknowledged lifetime item makes the first launch grant premium.
        // The flag is stored and mirrored in AppConfig.premiumApp, and the price is kept both as
        // shown text and as micros in string form ($9.99 × 1,000,000 = "9990000"). No interstitial
        // is created.
        BillingClient.addPurchase(new Purchase("rstream_premium__iap", "inapp", Purchase.PurchaseState.PURCHASED, "t", true));
        BillingClient.addSkuDetails(new SkuDetails("rstream_premium__iap", "inapp", "$9.99", 9990000, "Lifetime", "", ""));
        MainActivity first = main();
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertTrue(AppConfig.premiumApp);
        assertEquals("$9.99", prefs.getString("monthlyPrice", null));
        assertEquals("9990000", prefs.getString("price_macro", null));
        assertNull(interstitial(first));

        // The premium theme shows on the next launch: that activity's colorPrimary resolves to the
        // premium color.
        MainActivity premium = main();
        TypedValue primary = new TypedValue();
        premium.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, primary, true);
        assertEquals(premium.getResources().getColor(R.color.premium_primary), primary.data);
    }

    @Test
    public void withoutAPurchaseTheAdsStayAndAnUpdateGrantsPremium() throws Exception {
        MainActivity main = main();
        assertFalse(AppConfig.premiumApp);
        assertTrue(interstitial(main).isLoaded());

        // A PENDING purchase only shows the pending dialog and grants nothing.
        Purchase pending = new Purchase("rstream_premium__iap", "inapp", Purchase.PurchaseState.PENDING, "p", false);
        main.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(pending));
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AppConfig.premiumApp);

        // A PURCHASED, unacknowledged purchase is acknowledged by its token "b", grants premium
        // and stores the flag. Its welcome dialog's positive button starts MainActivity again.
        Purchase bought = new Purchase("rstream_premium__iap", "inapp", Purchase.PurchaseState.PURCHASED, "b", false);
        main.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        assertEquals("[b]", BillingClient.acknowledged.toString());
        assertTrue(AppConfig.premiumApp);
        assertTrue(prefs.getBoolean("premiumapp", false));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());
        AppHost.click(welcome, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdArticleGoesThroughTheInterstitialAndBackOnHomeAsksToExit() throws Exception {
        MainActivity main = main();
        // InterstitialAd.shown is a static counter, so the test compares against its value before
        // acting rather than against an absolute number.
        int shown = InterstitialAd.shown;
        // With adCounter at 3, opening an article shows the interstitial, and after idling
        // SecondMainActivity starts with the id.
        MainActivity.adCounter = 3;
        main.openArticle("9", false);
        assertEquals(shown + 1, InterstitialAd.shown);
        AppHost.idleFor(50);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("9", article.getStringExtra("id"));
        // At 6, with the second argument true, no further ad is shown.
        MainActivity.adCounter = 6;
        main.openArticle("10", true);
        assertEquals(shown + 1, InterstitialAd.shown);

        // Back on the home screen shows another interstitial and then the exit dialog. Its
        // negative button keeps the activity; the positive button of a freshly shown exit dialog
        // finishes it.
        main.onBackPressed();
        AppHost.idleFor(50);
        assertEquals(shown + 2, InterstitialAd.shown);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        AppHost.click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.showExitDialog();
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Builds a map from alternating key and value arguments, e.g. ("link","x","id","5") gives
     * {link=x, id=5}. With an odd count, reading the missing last value throws.
     */
    static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void aPushWithALinkPostsANotificationThatOpensTheLink() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with the title "Cat facts", a percent-encoded link and id 77. Its data is
        // logged to notifyreceive, and a notification is posted under id 77 on the BeautyTips
        // channel. Tapping it opens SplashScreen with the link decoded to
        // "deeplink.example/article/5".
        service.onMessageReceived(new RemoteMessage(data("link", "deeplink.example%2Farticle%2F5", "id", "77"), "Cat facts"));
        assertTrue(prefs.getString("notifyreceive", "").contains("link="));
        Notification posted = shadowOf(manager).getNotification(77);
        assertEquals("BeautyTips", posted.getChannelId());
        assertEquals("Cat facts", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("deeplink.example/article/5", tap.getStringExtra("link"));

        // A message with a full https link and a title only in its data goes to the Others channel
        // and takes its title from the data. It is found by excluding the first notification by
        // identity.
        service.onMessageReceived(new RemoteMessage(data("link", "https://deeplink.example/tags/x", "title", "From data"), null));
        assertEquals(2, shadowOf(manager).size());
        Notification other = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> n != posted).findFirst().get();
        assertEquals("Others", other.getChannelId());
        assertEquals("From data", other.extras.getString(Notification.EXTRA_TITLE));

        // Neither a message without a link nor one sent while the notification preference is off
        // adds a notification, so the count stays at 2. The second one is still logged in
        // notifyreceive.
        service.onMessageReceived(new RemoteMessage(data("title", "No link"), null));
        prefs.edit().putBoolean("notification", false).apply();
        service.onMessageReceived(new RemoteMessage(data("link", "x", "id", "5"), "Off"));
        assertEquals(2, shadowOf(manager).size());
        assertTrue(prefs.getString("notifyreceive", "").contains("link=x"));
        // onNewToken is only called here, so the test passes as long as it does not throw.
        service.onNewToken("new-token");

        prefs.edit().putBoolean("notification", true).apply();
        // The image message is handled on a separate thread, joined for up to 10 seconds. Its
        // image URL points at the local test server, and a non-null bigContentView confirms the
        // picture reached the notification.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(
                data("link", "x", "id", "9", "image", "http://127.0.0.1:18089/img/splash.png"), "Pictured")));
        worker.start();
        worker.join(10000);
        assertNotNull(shadowOf(manager).getNotification(9).bigContentView);
    }

    @Test
    public void theReferrerIsForwardedAndReportedAndAMissingOneDoesNotCrash() throws Exception {
        // lastReferrer is static, so it is cleared first. CTReceiver must pass the referrer to
        // CampaignTrackingReceiver unchanged and report it to the server, where utm_source arrives
        // as src and the rest follows as is.
        CampaignTrackingReceiver.lastReferrer = null;
        new CTReceiver().onReceive(context, new Intent().putExtra("referrer", "utm_source=newsletter&utm_medium=mail"));
        assertEquals("utm_source=newsletter&utm_medium=mail", CampaignTrackingReceiver.lastReferrer);
        java.util.List<String> requests = AppHost.server().requests;
        java.util.function.BooleanSupplier reported = () -> requests.stream()
                .anyMatch(r -> r.matches("/referral/referral.php\\?devid=\\d+&src=newsletter&utm_medium=mail&appname=.*"));
        // The test idles until the report request appears; if it never does, the message lists
        // every request seen.
        AppHost.idleUntil(reported);
        assertTrue(requests.toString(), reported.getAsBoolean());
        // An intent without a referrer neither throws nor overwrites the referrer stored before.
        new CTReceiver().onReceive(context, new Intent());
        assertEquals("utm_source=newsletter&utm_medium=mail", CampaignTrackingReceiver.lastReferrer);
    }

    @Test
    public void theOneTimeOfferSchedulesItsDailyNotification() {
        // With introductoryshow on, launching MainActivity starts the PremiumOneTime offer and
        // records one opening in appOpenedtime.
        prefs.edit().putBoolean("introductoryshow", true).apply();
        MainActivity main = main();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumOneTime.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, prefs.getInt("appOpenedtime", 0));

        // Once the offer screen is taken through pause, stop and destroy, a daily repeating alarm
        // is scheduled for the sendNotification receiver.
        ActivityController<PremiumOneTime> screen = Robolectric.buildActivity(PremiumOneTime.class, offer).setup();
        screen.pause().stop().destroy();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).getNextScheduledAlarm();
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(sendNotification.class.getName(), alarm.getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);

        // Running that receiver with the alarm's intent posts a notification whose tap opens
        // MainActivity with fromOneTimeNotifiacation set.
        new sendNotification().onReceive(context, alarm);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(sendNotification.NOTIFICATION_ID);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromOneTimeNotifiacation", false));
    }

    @Test
    public void trackEventReachesOnlyTheTrackersItWasGiven() {
        // With both trackers given, one event produces two tracker hits and one select_content
        // analytics event. The first hit has the package under cd0, the second the label under el.
        Tracker tracker = new Tracker(R.xml.global_tracker1);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
        firebase.events.clear();
        new AppConfig(context, tracker, firebase);
        AppConfig.trackEvent("label", "action", "category", true);
        assertEquals(2, tracker.hits.size());
        assertEquals("kitty.funny.cat.videos", tracker.hits.get(0).get("cd0"));
        assertEquals("label", tracker.hits.get(1).get("el"));
        assertEquals("[select_content]", firebase.events.toString());

        // trackEvent is static, so a new AppConfig built with null trackers replaces the earlier
        // ones. The second event reaches neither, and the counts stay at 2 and 1.
        new AppConfig(context, null, null);
        AppConfig.trackEvent("again", "action", "category", false);
        assertEquals(2, tracker.hits.size());
        assertEquals(1, firebase.events.size());
    }

    @Test
    public void queryParamsFollowTheStoredStateAndTheDevice() {
        // The SIM country is empty and the network country is "FR", so the lower-cased "fr" in
        // simcountry comes from the network. The seeded purchased flag and a load count of 4 give
        // a string starting with data=1&datanew=1 and ending with loadcount=4.
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setNetworkCountryIso("FR");
        prefs.edit().putBoolean("purchased", true).putInt("total_appload", 4).apply();
        AppConfig config = new AppConfig(context, null, null);
        String params = config.getQueryParams(context);
        assertTrue(params, params.startsWith("&data=1&datanew=1&appname=kitty.funny.cat.videos&"));
        assertTrue(params, params.contains("&simcountry=fr&") && params.endsWith("&loadcount=4&devtype=p"));
        // The prefixed form begins with "?" instead of "&".
        assertTrue(config.getQueryParamsWithPrefix(context).startsWith("?data=1&datanew=1&appname="));
        // incrementLoadCount writes the next count to preferences, 4 becoming 5.
        config.incrementLoadCount();
        assertEquals(5, prefs.getInt("total_appload", 0));

        // With the network on, the empty loop calls getQueryParams up to three times, stopping
        // once it reports wifi.
        AppHost.network(true);
        for (int i = 0; i < 3 && !config.getQueryParams(context).contains("network=wifi"); i++) {
        }
        // After the active network is switched to mobile LTE, the next two calls still report wifi
        // and only the third reports 4G, so the reported network lags the change by two calls.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(config.getQueryParams(context).contains("network=wifi"));
        assertTrue(config.getQueryParams(context).contains("network=wifi"));
        assertTrue(config.getQueryParams(context).contains("network=4G"));

        // Clearing preferences and setting languageset to "de" makes a new AppConfig switch the
        // app locale to German. country is left empty, and since the seeded state is gone the
        // params no longer start with "&data=1".
        prefs.edit().clear().putString("languageset", "de").apply();
        config = new AppConfig(context, null, null);
        assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("", config.country);
        assertFalse(config.getQueryParams(context).startsWith("&data=1"));
    }

    @Test
    public void theCustomPagerPagesOnlyWhilePagingIsOn() {
        // A two-page adapter and a real layout give the pager something to page, so a down event
        // is consumed while paging is on. After setPagingEnabled(false), both intercept and touch
        // return false and the event passes on.
        CustomViewPager pager = new CustomViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        pager.layout(0, 0, 320, 400);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertTrue(pager.onTouchEvent(down));
        pager.setPagingEnabled(false);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
