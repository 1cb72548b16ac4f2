/*
 * Walks through the app's first screens the way a user would, from the manifest's launcher
 * activity to the home screen. It prints each screen and saves a screenshot of it. Each pass shows
 * the intent's activity, then follows the next intent that activity started. When no intent was
 * started, it makes the expected tap itself: the first language, or Continue on the onboarding
 * page. It stops after 8 screens or when no next intent comes.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;



import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kitty.funny.cat.videos.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the content server stand-in with the sample data, the manifest's launcher
 * activity started as a user's tap would, then each screen that follows (language list, onboarding
 * page, home, with the splash message when it shows), printed and saved as target/NN-Activity.png.
 * Web pages are not drawn under Robolectric: their address is printed. On the language list it picks the first
 * language; on the onboarding page it taps Continue.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Numbers the saved screens. It is incremented once per show call, so names run 01, 02 and so
     * on.
     */
    private int screen = 0;

    @Test
    public void start() throws Exception {
        AppHost.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that the launcher query resolves to. setClassName fills the
        // intent's component, which show reads to load the class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Intent next = launcher;
        for (int step = 0; step < 8 && next != null; step++) {
            Activity activity = show(next);
            next = shadowOf(activity).getNextStartedActivity();
            // The language list starts nothing on its own, so the first item is clicked by hand
            // and its started intent is collected.
            if (next == null && activity.findViewById(R.id.languageList) != null) {
                ListView list = activity.findViewById(R.id.languageList);
                System.out.println("  (tap: " + list.getAdapter().getItem(0) + ")");
                list.performItemClick(list.getChildAt(0), 0, 0);
                next = shadowOf(activity).getNextStartedActivity();
            } else if (next == null && activity instanceof OnBoardingMainActivity) {
                WebView page = activity.findViewById(R.id.webView);
                System.out.println("  (tap: Continue)");
                // The onboarding page is a WebView that never renders here, so its client is
                // called directly with the continue link.
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "onboarding://continue");
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        // Stops the server that the first AppHost.server() call returned.
        AppHost.server().stop();
    }

    private Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Idles for 2 s of real time so delayed work, such as the splash dialog, can settle before
        // the screen is captured.
        long until = System.currentTimeMillis() + 2000;
        AppHost.idleUntil(() -> System.currentTimeMillis() > until);
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        System.out.println("== " + name + (activity.isFinishing() ? " (finished at once)" : ""));
        System.out.print(AppHost.describe(activity.getWindow().getDecorView()));
        System.out.println("  saved " + AppHost.screenshot(activity.getWindow().getDecorView(), name));
        // The splash dialog has its own window, so it is printed and saved as a separate "-splash"
        // screen.
        if (activity instanceof MainActivity && ((MainActivity) activity).splashDialog != null
                && ((MainActivity) activity).splashDialog.isShowing()) {
            android.view.Window dialog = ((MainActivity) activity).splashDialog.getWindow();
            System.out.println("== " + name + "-splash (dialog)");
            System.out.print(AppHost.describe(dialog.getDecorView()));
            System.out.println("  saved " + AppHost.screenshot(dialog.getDecorView(), name + "-splash"));
        }
        return activity;
    }
}
