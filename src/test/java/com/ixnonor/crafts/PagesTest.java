/*
 * Robolectric tests of the app's pages: the article reader (SecondMainActivity's WebView), the
 * offline retry dialog, the FileProvider path for shared images, the splash dialog on MainActivity
 * and the article list. Each test builds its activities with setup(), which drives them through
 * create, start and resume, so the page loads and dialogs appear before any assertion runs. The
 * helpers reader, back and withSplash are shared by several tests. Tests steer state through
 * AppHost: which folder is served, whether the network is up, and the static splashShown flag.
 * They read results back from SharedPreferences, the started-intent queue and ShadowAlertDialog's
 * latest dialog.
 */
package com.ixnonor.crafts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import kitty.funny.cat.videos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Runs before every test, so each one starts from AppHost.resetApp's baseline rather than from
     * the network, served folder or preferences a previous test left behind.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
    }

    /**
     * Opens the reader as a started activity. The "readerfragment" flag selects the reader and
     * "articlereader" carries the page address that the tests expect the WebView to load.
     */
    static SecondMainActivity reader(String url) {
        Intent intent = new Intent().putExtra("readerfragment", true).putExtra("articlereader", url);
        return Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
    }

    /**
     * Goes through the OnBackPressedDispatcher, so any callback the activity registered runs
     * first. A plain finish() would skip the history check that
     * backGoesThroughThePageHistoryOnlyWithBackstack tests.
     */
    static void back(SecondMainActivity second) {
        second.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void aReaderPageLoadsWithParamsAndItsClientHandlesLinks() {
        SecondMainActivity second = reader("https://reader.example/a");
        WebView web = second.findViewById(R.id.webView_main);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix and suffix of the query are pinned, so whatever value follows country=
        // is accepted.
        assertTrue(url, url.startsWith("https://reader.example/a?appname=kitty.funny.cat.videos&country="));
        assertTrue(url, url.endsWith("&nameinapp=Articles"));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int night = second.getResources().getColor(R.color.night_webview_bg);
        // Night colour is expected for hours 19 through 23 and 0 through 5. For example, at hour
        // 19 night is true, and at hour 6 the default background is expected.
        assertEquals(hour >= 19 || hour < 6, shadowOf(web).getBackgroundColor() == night);

        View wheel = second.findViewById(R.id.progress_wheel);
        // Robolectric's WebView never loads a page, so the client's callback is called by hand to
        // check that it hides the progress wheel.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, wheel.getVisibility());
        // A true result means the app handles the link itself. Here that means MainActivity is
        // started with the address in "link", or a mailto intent is started with the address as
        // its data. An ordinary https address returns false, so the WebView loads it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://deeplink.example/premium"));
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://deeplink.example/premium", main.getStringExtra("link"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:cats@example.org"));
        assertEquals("mailto:cats@example.org", shadowOf(second).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://reader.example/b"));
    }

    @Test
    public void backGoesThroughThePageHistoryOnlyWithBackstack() {
        SecondMainActivity withHistory = reader("https://reader.example/a?backstack=true");
        WebView web = withHistory.findViewById(R.id.webView_main);
        // Fakes page history. With "backstack=true" in the address, back should call goBack once
        // and keep the activity open, and it should finish only once there is no history left.
        shadowOf(web).setCanGoBack(true);
        back(withHistory);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(withHistory.isFinishing());
        shadowOf(web).setCanGoBack(false);
        back(withHistory);
        assertTrue(withHistory.isFinishing());

        SecondMainActivity plain = reader("https://reader.example/a");
        WebView plainWeb = plain.findViewById(R.id.webView_main);
        // Without the backstack parameter, back should finish at once and never call goBack, even
        // when history exists.
        shadowOf(plainWeb).setCanGoBack(true);
        back(plain);
        assertEquals(0, shadowOf(plainWeb).getGoBackInvocations());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void offlineThePageAsksToRetryUnlessTabbed() {
        // The network is off before the activity is built, so no URL is loaded, the wheel stays
        // INVISIBLE and a retry dialog is expected.
        AppHost.network(false);
        SecondMainActivity second = reader("https://reader.example/a");
        WebView web = second.findViewById(R.id.webView_main);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.progress_wheel).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The network comes back before the positive button is pressed, so the retry is expected
        // to load the reader address.
        AppHost.network(true);
        AppHost.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://reader.example/a?"));

        AppHost.network(false);
        // Clears the first half's dialog, so the null check at the end only passes if the tabbed
        // page raised none.
        ShadowAlertDialog.reset();
        Intent link = new Intent().putExtra("fragment", "webview");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", "https://tabs.example/");
        args.putBoolean("tabbed", true);
        // A tabbed web page inside MainActivity, built while offline, is expected to load nothing
        // and show no retry dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link.putExtra("args", args)).setup().get();
        assertNull(shadowOf((WebView) main.findViewById(R.id.webView_main)).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** shareImage's file hand-over; the capture itself needs a drawn WebView, which Robolectric has not. */
    @Test
    public void theFileProviderServesTheSharedImagesFolder() {
        Context context = RuntimeEnvironment.getApplication();
        java.io.File image = new java.io.File(new java.io.File(context.getExternalCacheDir(), "my_images/"), "Image_123.png");
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".my.package.name.provider", image);
        // The file under the external cache's my_images folder should map to a content URI whose
        // authority is the package name plus ".my.package.name.provider", with the folder name
        // kept in the path.
        assertEquals("content://kitty.funny.cat.videos.my.package.name.provider/my_images/Image_123.png", uri.toString());
    }

    @Test
    public void theSplashMessageShowsOnceAndIsRemembered() throws Exception {
        MainActivity main = withSplash("stubs/content");
        assertTrue(main.splashDialog.isShowing());
        assertEquals("New kitten videos every day!", ((TextView) main.splashDialog.findViewById(R.id.textFlash)).getText().toString());
        assertEquals("Watch", ((TextView) main.splashDialog.findViewById(R.id.buttonText)).getText().toString());
        // The main button should dismiss the dialog and store the shown text under
        // "messageSplash". The check uses contains, so extra text around the message still passes.
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        assertFalse(main.splashDialog.isShowing());
        SharedPreferences prefs = AppHost.prefs();
        assertTrue(prefs.getString("messageSplash", "").contains("New kitten videos every day!"));

        // Clearing the static flag alone does not bring the splash back. After about 1.5 s of
        // idling, splashDialog is still null, because the message was remembered.
        AppHost.setStatic(MainActivity.class, "splashShown", false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        long until = System.currentTimeMillis() + 1500;
        AppHost.idleUntil(() -> System.currentTimeMillis() > until);
        assertNull(again.splashDialog);

        // The stored message is the same text the splash-unlimited data shows, yet the dialog is
        // still expected to appear with it.
        prefs.edit().putString("messageSplash", "Whisker Week: fresh clips of sleepy tabbies").commit();
        MainActivity unlimited = withSplash("src/test/resources/splash-unlimited");
        assertEquals("Whisker Week: fresh clips of sleepy tabbies",
                ((TextView) unlimited.splashDialog.findViewById(R.id.textFlash)).getText().toString());
    }

    /**
     * Points the content source at a folder, clears the static splashShown flag so a splash can
     * appear again, and idles until the dialog is showing.
     */
    static MainActivity withSplash(String folder) throws Exception {
        AppHost.serve(folder);
        AppHost.setStatic(MainActivity.class, "splashShown", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> main.splashDialog != null && main.splashDialog.isShowing());
        // Drops any intents started during launch, so a test's getNextStartedActivity sees only
        // what its own clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void aSplashIsClosedUnseenAndItsUrlButtonOpensThePage() throws Exception {
        MainActivity main = withSplash("src/test/resources/splash-url");
        // Closing with the X should dismiss the dialog, leave "messageSplash" unset (the "empty"
        // default comes back) and start nothing.
        main.splashDialog.findViewById(R.id.flashClose).performClick();
        assertFalse(main.splashDialog.isShowing());
        assertEquals("empty", AppHost.prefs().getString("messageSplash", "empty"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same dialog is shown again to test the image. A tap should start an intent whose
        // data is the splash URL, and then dismiss the dialog.
        main.splashDialog.show();
        main.splashDialog.findViewById(R.id.imageFlash).performClick();
        assertEquals("https://news.example/cats", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.splashDialog.isShowing());
    }

    @Test
    public void aSplashInappButtonRunsItsDeepLink() throws Exception {
        MainActivity main = withSplash("src/test/resources/splash-inapp");
        // For the in-app variant, the main button should open OnBoardingMainActivity instead of a
        // web address, and then dismiss the dialog.
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity.class.getName(),
                premium.getComponent().getClassName());
        assertFalse(main.splashDialog.isShowing());
    }

    @Test
    public void articlesShowFromTheServerAndOpenTheReader() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.articleRead);
        AppHost.idleFor(10);
        RecyclerView list = main.findViewById(R.id.articleRecyclerView);
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        SharedPreferences cache = main.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // The downloaded list is also cached in prefs.xml, with its size stored under
        // "jsonvalLength".
        assertEquals(2, cache.getInt("jsonvalLength", 0));
        // RecyclerView only creates view holders during layout, so it is measured and laid out by
        // hand before position 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        View card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.articleCardView);
        assertEquals("Leo", ((TextView) card.findViewById(R.id.articleName)).getText().toString());
        // Each card is expected to be the screen width minus 64 pixels.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels - 64, card.getLayoutParams().width);
        card.performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        // The reader address is built from the article's id, 12 here.
        assertEquals("https://reader.example/RIA/play/readingRoom.html?id=12", reader.getStringExtra("articlereader"));

        // Offline, a card tap should start nothing and show a dialog titled with no_connection.
        AppHost.network(false);
        card.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFirstArticleDownloadThatFailsShowsTheErrorAndRetries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is served before the first navigation, so the download fails. The snackbar's
        // text should then read the no_internet message followed by the retry label.
        AppHost.serve(null);
        main.navController.navigate(R.id.articleRead);
        String error = main.getString(R.string.no_internet);
        AppHost.idleUntil(() -> AppHost.describe(main.getWindow().getDecorView()).contains(error));
        assertTrue(AppHost.describe(main.getWindow().getDecorView()).contains(error + "\n" + main.getString(R.string.retry)));

        // Content is served again before the snackbar action is tapped, so the retry is expected
        // to fill the list with two items.
        AppHost.serve("stubs/content");
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        RecyclerView list = main.findViewById(R.id.articleRecyclerView);
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cachedArticlesShowAtOnceAndRerenderWhenTheCountChanges() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeds the cache with one article and a count of 1. With nothing served, the list should
        // show that cached item at once.
        main.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit()
                .putString("jsonval", "[{\"id\":5,\"Author\":\"Ann\",\"Title\":\"Old\"}]").putInt("jsonvalLength", 1).apply();
        AppHost.serve(null);
        main.navController.navigate(R.id.articleRead);
        AppHost.idleFor(10);
        RecyclerView list = main.findViewById(R.id.articleRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // The served data has two articles, which differs from the cached count of 1, so
        // navigating again should rebuild the list with two items.
        AppHost.serve("stubs/content");
        main.navController.navigate(R.id.articleRead);
        AppHost.idleFor(10);
        RecyclerView fresh = main.findViewById(R.id.articleRecyclerView);
        AppHost.idleUntil(() -> fresh.getAdapter() != null && fresh.getAdapter().getItemCount() == 2);
        assertEquals(2, fresh.getAdapter().getItemCount());
    }
}
