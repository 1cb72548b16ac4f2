/*
 * Decides, for each link the WebView is about to follow, whether the page loads it in place or the
 * activity takes it over, and clears the progress wheel when each page finishes.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Hides the progress wheel once a page has loaded. deeplink.example links go to MainActivity as
 * its "link"; other schemes than http(s) and file leave the app through openExternalUrl.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;
    private final ProgressWheel progressWheel;

    public CustomWebViewClient(Activity activity, String url, WebView webView, ProgressWheel progressWheel,
                               boolean allowOffline, AppConfig appConfig) {
        this.activity = activity;
        this.progressWheel = progressWheel;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked first, so a deeplink.example address goes to MainActivity even when it is an
        // https link; contains() matches the text anywhere in the URL, query included.
        if (url.contains("deeplink.example")) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("link", url);
            activity.startActivity(intent);
            return true;
        }
        // Returning false lets the WebView load these itself; the true returns mean it does not
        // navigate, so "mailto:a@b" reaches openExternalUrl instead.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return false;
        }
        MainActivity.openExternalUrl(url, activity);
        return true;
    }
}
