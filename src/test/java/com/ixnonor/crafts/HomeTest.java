/*
 * Robolectric tests of the home screen against a local content server. They cover the category
 * grid loaded from the server and cached, the cached grid shown with no server, the retry dialog
 * when offline, tile taps with their interstitial count, and the search button. Each test resets
 * process-wide state first, since statics such as the ad counter and categoriesLoaded outlive a
 * single test in one run.
 */
package com.ixnonor.crafts;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.data.DataManager;
import com.ixnonor.crafts.fragment.HomeBannerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import kitty.funny.cat.videos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        // Cleared so that grid loading left from an earlier test does not carry over into this
        // one.
        AppHost.setStatic(HomeBannerFragment.class, "categoriesLoaded", false);
        prefs = AppHost.prefs();
    }

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView grid(MainActivity main) throws Exception {
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Waits until the adapter holds the four categories served from stubs/content/home.json,
        // or about five seconds pass.
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        return grid;
    }

    static void tap(RecyclerView grid, int position) {
        // Measuring and laying out give the RecyclerView a size so it creates holders; the
        // 4000-pixel height lets all four tiles get one, and without a layout
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // 50 ms of looper time lets the work the tap posted to the main looper, such as starting
        // the next activity, run.
        AppHost.idleFor(50);
    }

    @Test
    public void homeShowsTheServersCategoriesAndCachesThem() throws Exception {
        MainActivity main = home();
        RecyclerView grid = grid(main);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The cache must hold the served file unchanged, byte for byte.
        String served = new String(Files.readAllBytes(Paths.get("stubs/content/home.json")));
        assertEquals(served, main.analytics.dataManager.loadJson());
        // randomCategory must be one of the four served category names.
        assertTrue(Arrays.asList("Funny cats", "Kittens", "Cats vs dogs", "Sleepy cats")
                .contains(prefs.getString("randomCategory", "")));
    }

    @Test
    public void theCachedCategoriesShowAtOnceAndFavouritesAreMerged() throws Exception {
        // With no server the grid can only come from the cache, so two tiles show that the cached
        // JSON was used.
        AppHost.serve(null);
        DataManager cache = new DataManager(RuntimeEnvironment.getApplication());
        cache.init();
        cache.saveJson("[{\"category\":\"Cached one\",\"imgurl\":\"\"},{\"category\":\"Cached two\",\"imgurl\":\"\"}]", "main");
        // A favourite kept in preferences under "favslist"; afterwards it must be in the database
        // under the upper-cased name "KITTENS", while favslist keeps the original spelling.
        prefs.edit().putString("favslist", "[{\"name\":\"Kittens\",\"title\":\"Kittens\"}]").apply();
        MainActivity main = home();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(main.analytics.dataManager.isFavorite("KITTENS"));
        assertTrue(prefs.getString("favslist", "").contains("\"name\":\"Kittens\""));
    }

    @Test
    public void offlineTheGridWaitsForRetry() throws Exception {
        AppHost.network(false);
        MainActivity main = home();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Waits for the offline dialog; until the retry, the grid has no adapter at all.
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(grid.getAdapter());
        AppHost.network(true);
        // The network is restored before the positive button is tapped, so the retry loads the
        // four served categories.
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void aTileOpensItsCategoryPageAndEveryThirdGoesThroughTheInterstitial() throws Exception {
        MainActivity main = home();
        RecyclerView grid = grid(main);
        // Read as a baseline, because the shown counter is class-wide and earlier tests in the run
        // may already have raised it.
        int shown = InterstitialAd.shown;
        // resetApp set adCounter to 1, so this first tap opens the page directly, with no
        // interstitial.
        tap(grid, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Funny cats", page.getStringExtra("code"));
        assertEquals(shown, InterstitialAd.shown);

        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, page).setup().get();
        String url = shadowOf((WebView) second.findViewById(R.id.webView_main)).getLastLoadedUrl();
        // The category is form-encoded, so the space in "Funny cats" becomes "+".
        assertTrue(url, url.startsWith("http://127.0.0.1:18089/pages/category.html?category=Funny+cats&recent=false&appname="));
        assertTrue(url, url.endsWith("&nameinapp=Funny+cats"));

        // The second tap opens its page directly and that started activity is drained; the third
        // goes through the interstitial, raising shown by one, and still starts the page for tile
        // 1.
        tap(grid, 1);
        shadowOf(main).getNextStartedActivity();
        tap(grid, 1);
        assertEquals(shown + 1, InterstitialAd.shown);
        assertEquals("Kittens", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void aTileWithADeeplinkRunsIt() throws Exception {
        MainActivity main = home();
        tap(grid(main), 2);
        // Tile 2's deeplink, not its category, decides the code, so the started page gets "dogs".
        assertEquals("dogs", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void theSearchButtonOpensTheSearchPage() {
        MainActivity main = home();
        // Its started intent must carry searchFragment, and the page built from that intent is
        // checked next.
        main.findViewById(R.id.main_fab_voice).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertTrue(page.getBooleanExtra("searchFragment", false));
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, page).setup().get();
        String url = shadowOf((WebView) second.findViewById(R.id.webView_main)).getLastLoadedUrl();
        // The search URL carries the package name as appname and ends with the localized title
        // "Search".
        assertTrue(url, url.startsWith("http://127.0.0.1:18089/pages/search.html?appname=kitty.funny.cat.videos&"));
        assertTrue(url, url.endsWith("&nameinapp=Search"));
    }
}
