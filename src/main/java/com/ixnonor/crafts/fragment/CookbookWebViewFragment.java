/*
 * Hosts a web page in a fragment of SecondMainActivity: onViewCreated reads the url, title and
 * flags from the fragment arguments, adds query parameters to the url, sets up the WebView, and
 * then either loads the page or shows a retry dialog when there is no connection. Back presses
 * reach handleBackPress through the activity's back dispatcher. It first lets the page step back
 * in its own history, then pops the navigation back stack or finishes the activity. The activity
 * is told when the web view starts and stops, and speech is coordinated by posting small
 * JavaScript calls to the page.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.CustomWebViewClient;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import kitty.funny.cat.videos.R;

public class CookbookWebViewFragment extends Fragment {

    /**
     * Assigned in onViewCreated; onDestroy calls destroy() on it and then sets it to null.
     */
    WebView webView;
    ProgressWheel progressWheel;
    String title;
    /**
     * Boxed, but both start as false, so unboxing in onResume() never meets null.
     */
    Boolean isVideo = false, isTabbed = false;
    /**
     * Set in onViewCreated when the url contains backstack=true; tryGoBack lets the page go back
     * in its history only while this is true.
     */
    public boolean backStackEnabled = false;
    AppConfig connectionHelper;
    /**
     * Begins as the "url" argument, and onViewCreated adds query parameters and nameinapp to it
     * before loading; the retry button reloads this final value.
     */
    String url;

    /**
     * When true, the page loads and retry succeeds even if checkConnectivity reports no
     * connection.
     */
    boolean allowOffline = false;
    /**
     * Turns on DOM storage, a 16 MiB app cache (1024*1024*16 = 16,777,216 bytes) under the
     * package's cache directory, and file and content access; any exception from these settings is
     * swallowed, so later settings in the block are skipped.
     */
    private void configureWebView(WebView webview) {
        try {
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setAppCacheMaxSize(1024*1024*16);
            String appCachePath = "/data/data/" + requireContext().getPackageName() + "/cache";
            webview.getSettings().setAppCachePath(appCachePath);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webview.getSettings().setAllowContentAccess(true);
        }
        catch (Exception e) {

        }
    }
    /**
     * The dialog cannot be cancelled, so the user has to pick retry or cancel; each retry that
     * still finds no connection builds and shows a new dialog of the same kind.
     */
    private AlertDialog buildNoConnectionDialog(String message){
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Connectivity is checked again on each press, so the page loads as
                            // soon as a connection is back.
                            if (AppConfig.checkConnectivity(getActivity(), true) || allowOffline) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                AlertDialog alertDialog = buildNoConnectionDialog(getString(R.string.no_internet));
                                alertDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // onBackPressed on the activity goes through its back dispatcher,
                            // which reaches the callback registered in onCreate and so
                            // handleBackPress.
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
        return dialog;
    }

    /**
     * Copies the view's drawing cache into a new bitmap before turning the cache off, so the
     * returned image does not depend on the cache that is switched off on the next line.
     */
    private Bitmap captureBitmap(WebView webView){
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache(true);
            Bitmap  b = Bitmap.createBitmap( webView.getDrawingCache());
            webView.setDrawingCacheEnabled(false);
            return b;
    }
    @Override
    public void onDestroy() {
        // Tells the activity the web view has stopped and halts page speech before the view is
        // torn down, the same steps onPause takes.
        try{
            ((SecondMainActivity)getActivity()).onWebViewStopped();
            stopSpeech();
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // The view is destroyed last, and only after the steps above have queued their work on it.
        try {
            webView.destroy();
            webView = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try{
            // Pauses the WebView's own processing before the activity is notified and speech is
            // stopped.
            webView.onPause();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            ((SecondMainActivity)getActivity()).onWebViewStopped();
            stopSpeech();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    /**
     * Only the page function shortLinkCreated() is called; the shortLink value is not handed to
     * the page. The call is posted to the view's thread and its result is ignored.
     */
    public void notifyShortLinkCreated(Uri shortLink) {
        try{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    }
                    catch (Exception e){
                        Log.d("fewafew", "webview error:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Paired with onWebViewStopped in onPause and onDestroy.
        try{
                ((SecondMainActivity)getActivity()).onWebViewStarted();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
             // If getActivity() is not a SecondMainActivity, or the lookup throws, a new AppConfig with null
             // arguments is used instead.
             connectionHelper = (getActivity() instanceof SecondMainActivity) ? ((SecondMainActivity)getActivity()).connectionHelper : new AppConfig(getActivity(), null, null);
        }
        catch (Exception e){
            connectionHelper = new AppConfig(getActivity(), null, null);
        }
        try{
            // If there are no arguments, url stays null, and the later contains() checks throw
            // inside their own try blocks.
            url = getArguments().getString("url");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            getArguments().getBoolean("cookingmode");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        boolean useParams = false;
        try{
            // The parameters are added only when "params" is true and the package name does not
            // contain "thaiRecipesNew".
            useParams =  getArguments().getBoolean("params");
            if (!requireContext().getPackageName().contains("thaiRecipesNew")) {
                if (useParams) {
                    // The url already has a query string, so the extra params are appended to it.
                    // Otherwise the params start the query with "?".
                    if (url.contains("?"))
                        url = url + connectionHelper.getQueryParams(getActivity());
                    else
                        url = url + connectionHelper.getQueryParamsWithPrefix(getActivity());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        webView = view.findViewById(R.id.webView_main);

        // darker background in the evening and at night
        try{
            Calendar calendar = Calendar.getInstance();
            // Uses the hour of the device clock: at 22 or 3 the night color is applied, while at 6
            // or 18 the default background stays.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 19 || calendar.get(Calendar.HOUR_OF_DAY) < 6)
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        progressWheel = view.findViewById(R.id.progress_wheel);

        try{
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            // JavaScript must be on for the evaluateJavascript calls used for speech and short
            // links; console messages are marked as handled by returning true.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }

            });
            configureWebView(webView);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            // When there is no "title" argument the app name is used; this title is also encoded
            // into nameinapp and set on the activity in onResume.
            if (getArguments().containsKey("title"))
                title = getArguments().getString("title");
            else title = getString(R.string.app_name);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            if (getArguments().containsKey("video"))
                isVideo = getArguments().getBoolean("video");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (getArguments().containsKey("tabbed")) {
                isTabbed = getArguments().getBoolean("tabbed");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }



        try{
            if (url.contains("saveinstance=true")){

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            try{

                if (url.contains("hidetoolbar=true")){

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if (url.contains("backstack=true")){
                    backStackEnabled = true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if (url.contains("bannerad=true")){

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

                // The client is given url before nameinapp is added below, so it sees the url
                // without that parameter.
                webView.setWebViewClient(new CustomWebViewClient(getActivity(), url, webView, progressWheel, allowOffline, connectionHelper));

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    // This replaces the chrome client set earlier; it also swallows console
                    // messages, and it lets media start playing without a user gesture.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            return true;
                        }
                    });
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
            }

            catch (Exception e){
                e.printStackTrace();
            }

            try{
                // Added only when the url already has a "&". For example, the title "Apple Pie"
                // yields "&nameinapp=Apple+Pie". If encoding throws, for instance on a null title,
                // the url stays as it was.
                String nameInApp = "&nameinapp=" + URLEncoder.encode(title);

                if (url.contains("&"))
                    url = url + nameInApp;
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // When offline in a tabbed screen, nothing is loaded and no dialog is shown; the
            // progress wheel stays as it was.
            if (!AppConfig.checkConnectivity(getActivity(), true) && !allowOffline) {
                if (!isTabbed) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    AlertDialog alertDialog = buildNoConnectionDialog(getString(R.string.no_internet));
                    alertDialog.show();
                }
            }
            else {
                webView.setVisibility(View.VISIBLE);

                webView.loadUrl(url);
            }
        }
        catch (Exception e){
            // Any exception while setting up or loading the page sends the user back, through the
            // same path as a back press.
            try{
                getActivity().onBackPressed();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Created enabled, so every back press goes to handleBackPress while the fragment is
            // active.
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Registering with this fragment as lifecycle owner ties the callback to the
                // fragment's lifecycle: it is active while the fragment is started and removed
                // when the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Order matters: first the page may go back in its history, then speech is stopped, and only
     * then does the screen leave, either by popping the navigation back stack or by finishing the
     * activity.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");

            // the web view consumed the back press by going back in its own history
            if (!tryGoBack())
                return;

            Log.e("webviewbackpress", "backpress 1");



            try {
                // The child fragment manager of this NavHostFragment holds the navigation back
                // stack checked below.
                NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                try {
                    ((SecondMainActivity) getActivity()).textToSpeech.stop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {

                    // Any exception on this path falls back to finish() on getActivity(), so a back press
                    // always leaves the screen.
                    if (navHostFragment.getChildFragmentManager().getBackStackEntryCount() <= 0) {
                        getActivity().finish();
                    } else
                        ((SecondMainActivity) getActivity()).navController.navigateUp();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    getActivity().finish();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                getActivity().finish();
            }
        }
        catch (Exception e){
            Log.e("webviewbackpress", "error is : "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Resumes the WebView paused in onPause and puts this page's title back on the activity.
        try{
            webView.onResume();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            getActivity().setTitle(title);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (isVideo){

        }
        else{

        }

        super.onResume();


        try{
            Log.e("onResume", "webviewfragment");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SetWorldReadable")
    public void shareImage(){
        // The page is captured twice: once for this null check, and again for the image that is
        // written.
        if (captureBitmap(webView) != null) {
            try {
                Bitmap bitmap = captureBitmap(webView);
                File cachePath = new File(requireContext().getExternalCacheDir(), "my_images/");
                cachePath.mkdirs(); // don't forget to make the directory
                // A fixed file name is used, so each share overwrites the previous image.
                File newfile = new File(cachePath, "Image_123.png");
                FileOutputStream fos = new FileOutputStream(newfile);
                try {
                    if (bitmap != null) {
                        // The quality value 90 has no effect for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
                newfile.setReadable(true, false);
                // The authority is the package name plus ".my.package.name.provider"; it has to
                // match a FileProvider declared for the app, or getUriForFile throws and the share
                // is only logged.
                Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".my.package.name.provider", newfile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK lets the chooser start outside this task, and the read grant lets the
                // receiving app open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca", "errorshare : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }
    /**
     * Calls the page's speechComplete() on the view's thread so the page can react when speech
     * ends; the result is ignored.
     */
    public void notifySpeechComplete() {
        try{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posted rather than run directly, so it can be called from any thread; it is used on pause
     * and destroy to halt speech in the page.
     */
    public void stopSpeech() {
        try{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        webView.evaluateJavascript("javascript:stop()", null);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The return value is inverted: false means the page went back in its history and the back
     * press is consumed, and true means the caller should go on and leave the screen. For example,
     * with backStackEnabled false it returns true at once.
     */
    public boolean tryGoBack() {
        try {
            if (backStackEnabled) {
                if (webView != null && webView.isShown() && webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}
