/*
 * Checks how MainActivity turns deep links into the next started activity under Robolectric. A
 * link reaches it in one of two ways: as the "link" extra of a freshly built activity's launch
 * intent (launchedBy), or through handleDeepLink on the one activity built in setUp (follow). Both
 * return the next started intent, and the tests assert on its extras, package, data or component.
 * The started-activity queue is cleared after setup and after each follow, so each follow sees
 * only what its own link started. The last test calls the static share and external-URL helpers
 * directly.
 */
package com.ixnonor.crafts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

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
public class LinksTest {
    /**
     * Built once per test in setUp and reused by every follow call.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity may itself start activities; clearing the queue here keeps those
        // out of the first follow result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Passes the link to handleDeepLink with an empty second argument and idles briefly, so a
     * start the link posts for later is recorded. It then returns the first started intent, or
     * null when the link started none, and clears the queue so leftovers cannot leak into the next
     * call.
     */
    Intent follow(String link) {
        main.handleDeepLink(link, "", main);
        AppHost.idleFor(50);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    /**
     * Builds a new MainActivity whose launch intent holds the link in the "link" extra, so the
     * activity's own startup handles it. Nothing is cleared here: the assertions treat the first
     * intent started after setup as the link's target.
     */
    static Intent launchedBy(String link) {
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("link", link)).setup().get();
        AppHost.idleFor(50);
        return shadowOf(opened).getNextStartedActivity();
    }

    @Test
    public void linksGivenToMainActivityOpenTheirPages() {
        // Each path shape maps to its own extras. "/articles" sets articlefragment; "/article/42"
        // puts "42" in id. The percent-encoded "sleepy%20cats" arrives decoded as "sleepy cats"
        // with the tag flag, a category name goes to code, and a video id goes to code with
        // playerfragment set.
        assertTrue(launchedBy("deeplink.example/articles").getBooleanExtra("articlefragment", false));
        assertEquals("42", launchedBy("deeplink.example/article/42").getStringExtra("id"));
        Intent tags = launchedBy("deeplink.example/tags/sleepy%20cats");
        assertEquals("sleepy cats", tags.getStringExtra("code"));
        assertTrue(tags.getBooleanExtra("tag", false));
        assertEquals("Kittens", launchedBy("deeplink.example/category/Kittens").getStringExtra("code"));
        Intent video = launchedBy("deeplink.example/video/abc123");
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("abc123", video.getStringExtra("code"));
    }

    @Test
    public void pushLinksToPagesAndAppsOpenThem() {
        // Everything after "/openurl/", scheme and port included, becomes "url" in the args bundle
        // of a webview fragment intent. A "/share/<app>/<text>" link addresses the named app's
        // package and carries the text, spaces kept, as EXTRA_TEXT.
        Intent web = launchedBy("deeplink.example/openurl/http://127.0.0.1:18089/pages/owls.html");
        assertEquals("webview", web.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1:18089/pages/owls.html", web.getBundleExtra("args").getString("url"));
        Intent share = launchedBy("deeplink.example/share/whatsapp/Look at this");
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void handleDeepLinkFollowsEachKindOfLink() {
        // A custom-scheme link opens the webview as well. The "#noparams" fragment stays in the
        // url and leaves params false, and with no title in the link the title is "Funny Cat
        // Videos".
        Intent web = follow("deeplinkapp://app/openurl/https://news.example/cats#noparams");
        assertEquals("webview", web.getStringExtra("fragment"));
        Bundle args = web.getBundleExtra("args");
        assertEquals("https://news.example/cats#noparams", args.getString("url"));
        assertFalse(args.getBoolean("params"));
        assertEquals("Funny Cat Videos", args.getString("title"));

        // For a referral link, the catdisplayname query value becomes the title and both referal
        // and params are set. openurl2 carries its url the same way, and /feedback sets the
        // feedback flag in args.
        Bundle referral = follow("deeplink.example/referralurl/https://ref.example/?catdisplayname=Invite").getBundleExtra("args");
        assertTrue(referral.getBoolean("referal"));
        assertTrue(referral.getBoolean("params"));
        assertEquals("Invite", referral.getString("title"));
        assertEquals("https://page.example/two", follow("deeplink.example/openurl2/https://page.example/two").getBundleExtra("args").getString("url"));
        assertTrue(follow("deeplink.example/feedback").getBundleExtra("args").getBoolean("feedback"));

        // Links that leave the app come back as the intent's data. openurlexternally passes its
        // url unchanged, review builds a market details URI from the package name, and a plain
        // https link that matches no path is opened as given.
        assertEquals("https://out.example/x", follow("deeplink.example/openurlexternally/https://out.example/x").getDataString());
        assertEquals("market://details?id=kitty.funny.cat.videos", follow("deeplink.example/review").getDataString());
        // buypremium opens the onboarding screen with the fromCardView extra, the same extra
        // OnboardingTest passes to get the lifetime offer.
        Intent premium = follow("deeplink.example/buypremium");
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        // A query after the article id does not end up in id: "/article/7/?catdisplayname=Seven"
        // still yields "7".
        assertEquals("7", follow("deeplink.example/article/7/?catdisplayname=Seven").getStringExtra("id"));
        Intent share = follow("deeplink.example/share/whatsapp/Look at this");
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://elsewhere.example/", follow("https://elsewhere.example/").getDataString());

        // goback starts no activity but shows the exit-confirmation dialog, so the check reads the
        // latest dialog's message instead of the returned intent.
        follow("deeplink.example/goback");
        assertEquals(main.getString(R.string.sure_to_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void mainActivityShowsTheWebPageItIsSent() {
        // The webview intent is fed to a new MainActivity. Since the url already holds "?x=1", the
        // app's params are appended after "&", and the string ends with the URL-encoded app name,
        // its spaces turned into "+".
        Intent web = follow("deeplink.example/openurl/https://news.example/cats?x=1");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, web).setup().get();
        WebView page = opened.findViewById(R.id.webView_main);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://news.example/cats?x=1&appname=kitty.funny.cat.videos&"));
        assertTrue(url, url.endsWith("&nameinapp=Funny+Cat+Videos"));
    }

    @Test
    public void sharingPicksTheAppOrTheChooser() {
        // A known app name maps straight to its package as a direct ACTION_SEND.
        MainActivity.shareToApp(main, "telegram", "hi");
        Intent direct = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.telegram.messenger", direct.getPackage());
        assertEquals(Intent.ACTION_SEND, direct.getAction());

        // With an unknown app name the send is wrapped in a chooser. Registering one text/plain
        // handler lets the test check that the chooser's inner intent is addressed to that
        // handler's component and carries the text.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.mail.app";
        info.activityInfo.name = "org.mail.app.Send";
        info.nonLocalizedLabel = "Mail";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        MainActivity.shareToApp(main, "unknownapp", "hello");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("org.mail.app", "org.mail.app.Send"), target.getComponent());
        assertEquals("hello", target.getStringExtra(Intent.EXTRA_TEXT));

        // An external URL using the app's own custom scheme starts nothing, while shareText goes
        // through a chooser.
        MainActivity.openExternalUrl("deeplinkapp://app/anything", main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MainActivity.shareText(main, "share", "text");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
