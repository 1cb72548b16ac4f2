package com.ixnonor.crafts;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.data.DataManager;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingWebViewClient;
import com.ixnonor.crafts.onboarding_activity.PremiumPurchaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kitty.funny.cat.videos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        // Billing is reset before each test, since the tests add SKU details and flow purchases
        // through its static methods.
        BillingClient.reset();
        prefs = AppHost.prefs();
    }

    OnBoardingMainActivity launch(Intent intent) {
        return Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
    }

    /** The second launch: the language was picked before. */
    OnBoardingMainActivity secondLaunch(Intent intent) {
        prefs.edit().putBoolean("notLangLoaded", false).apply();
        return launch(intent);
    }

    /**
     * Returns the next intent the activity started, or null if none.
     */
    static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchLeadsToTheServersLanguageList() throws Exception {
        // A plain launch starts LanguageActivity marked fromOnBoarding and finishes itself.
        OnBoardingMainActivity onboarding = launch(new Intent());
        Intent next = started(onboarding);
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOnBoarding", false));
        assertTrue(onboarding.isFinishing());

        // Once the languages arrive, the list has three entries shown by their own names, the
        // third being "Deutsch".
        AppHost.idleUntil(() -> prefs.contains("appLanguages"));
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Deutsch", list.getAdapter().getItem(2));
    }

    @Test
    public void withNoLanguagesStoredEnglishIsOffered() {
        // With no appLanguages stored the list falls back to English alone. Picking it stores
        // "en", and without fromOnBoarding the screen only finishes.
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("en", prefs.getString("languageset", null));
        assertNull(started(languages));
        assertTrue(languages.isFinishing());
    }

    @Test
    public void aPickedLanguageIsStoredAndUsedByTheNextScreens() {
        // With a stored two-language list and fromOnBoarding set, picking the second entry
        // ("español") stores "es" and returns to onboarding. A MainActivity built afterwards runs
        // with Spanish as its first locale.
        prefs.edit().putString("appLanguages", "{\"languages\":[\"en\",\"es\"]}").apply();
        Intent intent = new Intent().putExtra("fromOnBoarding", true);
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        assertEquals("español", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);

        assertEquals("es", prefs.getString("languageset", null));
        assertEquals(OnBoardingMainActivity.class.getName(), started(languages).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void secondLaunchShowsTheOnboardingPageWithPricesAndContinueOpensHome() {
        // Only a monthly SKU exists, so its price is stored under monthly and no lifetime price is
        // stored. The last URL loaded is the JavaScript call handing the period P1M to the page.
        BillingClient.addSkuDetails(new SkuDetails("monthly_premium", "subs", "$1.99", 1990000, "Monthly", "P1M", ""));
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("link", "deeplink.example/articles"));
        WebView page = onboarding.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("javascript:setIAPValues('monthly_period','P1M')", url);
        assertEquals("$1.99", prefs.getString("monthly", null));
        assertNull(prefs.getString("lifetime", null));

        OnBoardingWebViewClient client = (OnBoardingWebViewClient) shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "onboarding://continue"));
        Intent main = started(onboarding);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("deeplink.example/articles", main.getStringExtra("link"));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void theOnboardingPageLoadsWithTheQueryParams() {
        // The onboarding screen has no action bar. It loads the bundled asset with the query
        // params after "?", here starting with "&" and ending with a load count of 0.
        OnBoardingMainActivity onboarding = secondLaunch(new Intent());
        assertNull(onboarding.getSupportActionBar());
        String url = shadowOf((WebView) onboarding.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/onboarding.html?&appname=kitty.funny.cat.videos&country="));
        assertTrue(url, url.endsWith("&loadcount=0&devtype=p"));
    }

    @Test
    public void backSkipsOnboardingOnlyOnceThePageSaysSo() {
        // skipOnBack starts false and is set once a page load finishes. Back then opens
        // MainActivity with target "none" and marks appOpened.
        OnBoardingMainActivity onboarding = secondLaunch(new Intent());
        WebView page = onboarding.findViewById(R.id.webView);
        OnBoardingWebViewClient client = (OnBoardingWebViewClient) shadowOf(page).getWebViewClient();
        assertFalse(client.skipOnBack);
        client.onPageFinished(page, "file:///android_asset/onboarding/onboarding.html?&appname=x");
        assertTrue(client.skipOnBack);

        onboarding.onBackPressed();
        Intent main = started(onboarding);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("none", main.getStringExtra("target"));
        assertTrue(prefs.getBoolean("appOpened", false));
    }

    @Test
    public void unpaidBuyLinkGrantsNothing() {
        // fromCardView makes the page offer lifetime. With no flow purchase set, buy/lifetime
        // stores nothing, acknowledges nothing and starts nothing.
        BillingClient.addSkuDetails(new SkuDetails("rstream_premium__iap", "inapp", "$9.99", 9990000, "Lifetime", "", ""));
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("fromCardView", "fromCardView"));
        WebView page = onboarding.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("lifetime"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "onboarding://buy/lifetime");

        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertNull(started(onboarding));
        assertTrue(BillingClient.acknowledged.isEmpty());
    }

    @Test
    public void aPurchaseBeforeTheAppWasOpenedIsGrantedWithTheWelcomeDialog() {
        // A monthly subscription bought while appOpened is still false: token tok-1 is
        // acknowledged and monthlySubscribed is set while purchased stays false. appOpened becomes
        // true and the "Premium User" dialog is shown.
        prefs.edit().putString("monthly_premiumId", "monthly_premium").apply();
        BillingClient.addSkuDetails(new SkuDetails("monthly_premium", "subs", "$1.99", 1990000, "Monthly", "P1M", ""));
        BillingClient.setFlowPurchase(new Purchase("monthly_premium", "subs", Purchase.PurchaseState.PURCHASED, "tok-1", false));
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("changePrefs", "changePrefs"));
        WebView page = onboarding.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "onboarding://buy/monthly");

        assertEquals("[tok-1]", BillingClient.acknowledged.toString());
        assertTrue(prefs.getBoolean("monthlySubscribed", false));
        assertFalse(prefs.getBoolean("purchased", false));
        assertTrue(prefs.getBoolean("appOpened", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium User", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aPurchaseAfterTheAppWasOpenedMakesItPremiumAndGoesToTheSplash() {
        // With appOpened already true, a lifetime purchase sets purchased and premiumapp, starts
        // SplashScreen and finishes onboarding.
        prefs.edit().putBoolean("appOpened", true).apply();
        BillingClient.addSkuDetails(new SkuDetails("rstream_premium__iap", "inapp", "$9.99", 9990000, "Lifetime", "", ""));
        BillingClient.setFlowPurchase(new Purchase("rstream_premium__iap", "inapp", Purchase.PurchaseState.PURCHASED, "tok-2", false));
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("fromCardView", "fromCardView"));
        WebView page = onboarding.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "onboarding://buy/lifetime");

        assertTrue(prefs.getBoolean("purchased", false));
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(SplashScreen.class.getName(), started(onboarding).getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void verifyPurchaseClearsAFlagTheStoreNoLongerLists() {
        // The store lists no purchases here, so connectAndVerify for the six-month product clears
        // its subscribed flag but leaves purchased as it was.
        prefs.edit().putBoolean("sixMonthSubscribed", true).putBoolean("purchased", true).apply();
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("fromCardView", "fromCardView"));
        PremiumPurchaseManager manager = new PremiumPurchaseManager(onboarding, onboarding);
        manager.connectAndVerify(onboarding, "6month_premium", "6month");
        assertFalse(prefs.getBoolean("sixMonthSubscribed", true));
        assertTrue(prefs.getBoolean("purchased", false));
    }

    @Test
    public void returningUserGoesThroughTheSplashWithTheLinkAndPricesAreStored() {
        // A returning user (appOpened true) is sent to SplashScreen with the link kept. Lifetime
        // is stored as price and title joined by "||", e.g. "$9.99||Lifetime". The six-month
        // price, period P6M and trial P7D go under separate keys.
        prefs.edit().putBoolean("appOpened", true).apply();
        BillingClient.addSkuDetails(new SkuDetails("rstream_premium__iap", "inapp", "$9.99", 9990000, "Lifetime", "", ""));
        BillingClient.addSkuDetails(new SkuDetails("6month_premium", "subs", "$7.99", 7990000, "Six months", "P6M", "P7D"));
        OnBoardingMainActivity onboarding = secondLaunch(new Intent().putExtra("link", "deeplink.example/category/x"));
        Intent splash = started(onboarding);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("deeplink.example/category/x", splash.getStringExtra("link"));
        assertEquals("$9.99||Lifetime", prefs.getString("lifetime", null));
        assertEquals("$7.99", prefs.getString("6month", null));
        assertEquals("P6M", prefs.getString("6month_period", null));
        assertEquals("P7D", prefs.getString("6month_trial", null));

        // The splash in turn forwards the same link to MainActivity.
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        Intent main = started(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("deeplink.example/category/x", main.getStringExtra("link"));
    }

    @Test
    public void serverSettingsAreStored() throws Exception {
        // Settings fetched at launch land in preferences: the lifetime and six-month intro product
        // ids, introductoryshow off, and the language list with multiplelanguages on. The test
        // idles until the last of these keys appear.
        launch(new Intent());
        AppHost.idleUntil(() -> prefs.contains("lifeTime_premiumId") && prefs.contains("appLanguages"));
        assertEquals("rstream_premium__iap", prefs.getString("lifeTime_premiumId", null));
        assertEquals("6month_premium_intro", prefs.getString("six_month_premiumId_intro", null));
        assertFalse(prefs.getBoolean("introductoryshow", true));
        assertTrue(prefs.getBoolean("multiplelanguages", false));
        assertTrue(prefs.getString("appLanguages", "").contains("\"es\""));
    }

    @Test
    public void unexpectedOrFailedAnswersKeepWhatWasStored() throws Exception {
        // An old product id and an old cached category list are seeded first, so the test can see
        // whether a fetch replaced them.
        prefs.edit().putString("lifeTime_premiumId", "old_id").apply();
        DataManager cache = new DataManager(RuntimeEnvironment.getApplication());
        cache.init();
        cache.saveJson("[{\"category\":\"old\"}]", "main");
        try {
            // Serving unexpected content and waiting for at least three requests leaves both
            // untouched.
            AppHost.serve("src/test/resources/unexpected-content");
            launch(new Intent());
            AppHost.idleUntil(() -> AppHost.serverRequests() >= 3);
            assertEquals("old_id", prefs.getString("lifeTime_premiumId", null));
            assertEquals("[{\"category\":\"old\"}]", cache.loadJson());

            // With serve(null), waiting a full second leaves both untouched too.
            AppHost.serve(null);
            launch(new Intent());
            long until = System.currentTimeMillis() + 1000;
            AppHost.idleUntil(() -> System.currentTimeMillis() > until);
            assertEquals("old_id", prefs.getString("lifeTime_premiumId", null));
            assertEquals("[{\"category\":\"old\"}]", cache.loadJson());
        } finally {
            // The normal content is restored even when an assertion fails, so later tests see the
            // usual answers.
            AppHost.serve("stubs/content");
        }
    }

    @Test
    public void offlineThePageWaitsForRetry() {
        // Offline, the onboarding screen shows the no-connection dialog. Retrying while still
        // offline shows a new dialog, and retrying once online loads the onboarding page.
        AppHost.network(false);
        OnBoardingMainActivity onboarding = secondLaunch(new Intent());
        WebView page = onboarding.findViewById(R.id.webView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(onboarding.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());

        AppHost.click(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog);
        AppHost.network(true);
        AppHost.click(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("onboarding.html"));

        // On another offline launch, the dialog's negative button finishes the activity.
        AppHost.network(false);
        OnBoardingMainActivity other = secondLaunch(new Intent());
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }
}
