package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

/**
 * Handles the links of the onboarding pages: onboarding://skip and onboarding://continue go on to
 * MainActivity, onboarding://buy/lifetime, /monthly and /6month start that purchase, and
 * onboarding://language opens the language picker. Once the onboarding page itself has loaded,
 * back skips onboarding too (skipOnBack).
 */
public class OnBoardingWebViewClient extends WebViewClient {
    public boolean skipOnBack = false;
    private final Activity activity;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Must not be null: a non-empty link is passed on to MainActivity as "link", and an empty one
     * is left out.
     */
    private final String link;

    public OnBoardingWebViewClient(Activity activity, Context context, SharedPreferences prefs, String link) {
        this.activity = activity;
        this.context = context;
        this.prefs = prefs;
        this.link = link;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        skipOnBack = url.contains("onboarding.html");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("onboarding://")) {
            return false;
        }
        String action = url.substring("onboarding://".length());
        if (action.equals("skip") || action.equals("continue")) {
            prefs.edit().putBoolean("appOpened", true).apply();
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!link.isEmpty()) {
                intent.putExtra("link", link);
            }
            // Added on every hand-off, whether or not a link is forwarded.
            intent.putExtra("target", "none");
            context.startActivity(intent);
            activity.finish();
        } else if (action.equals("buy/lifetime")) {
            // Each purchase uses a new PremiumPurchaseManager; the product id comes from
            // preferences, falling back to the literal default when none is stored, and the last
            // argument names the plan.
            new PremiumPurchaseManager(context, activity).connectAndVerify(context,
                    prefs.getString("lifeTime_premiumId", "rstream_premium__iap"), "lifetime");
        } else if (action.equals("buy/monthly")) {
            new PremiumPurchaseManager(context, activity).connectAndVerify(context,
                    prefs.getString("monthly_premiumId", "monthly_premium"), "monthly");
        } else if (action.equals("buy/6month")) {
            new PremiumPurchaseManager(context, activity).connectAndVerify(context,
                    prefs.getString("six_month_premiumId", "6month_premium"), "6month");
        } else if (action.equals("language")) {
            Intent intent = new Intent(context, LanguageActivity.class);
            intent.putExtra("fromOnBoarding", true);
            context.startActivity(intent);
        }
        return true;
    }
}
