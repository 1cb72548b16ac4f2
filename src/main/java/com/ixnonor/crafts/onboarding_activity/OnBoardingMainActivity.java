/*
 * Decides at launch which onboarding screen to show and keeps purchase prices in shared
 * preferences. onCreate applies the saved language and builds three local asset URLs. It starts
 * background fetches of product IDs, the language list and app data, then calls routeToNextScreen.
 * routeToNextScreen either loads the premium, change-preference or onboarding page into the
 * WebView, or forwards to SplashScreen or LanguageActivity. One preferences file, named after the
 * package, holds the flags (appOpened, purchased, notLangLoaded) and the fetched IDs and prices.
 * Price callbacks write to it and also push values into the loaded page through the javascript
 * function setIAPValues.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kitty.funny.cat.videos.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so the activity itself can be registered as the purchase
 * listener of the BillingClient built in fetchProductDetails.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The three page URLs are set in onCreate from asset HTML files plus apiHelper query
     * parameters; routeToNextScreen picks which one, if any, is loaded.
     */
    String onboardingUrl;
    String premiumUrl;
    String changePrefUrl;
    /**
     * Hosts the local HTML pages; price callbacks in routeToNextScreen call setIAPValues inside
     * whatever page it currently shows.
     */
    WebView webView;
    Button checkInternetButton;
    TextView checkInternetText;
    /**
     * Created only at the end of routeToNextScreen, so it stays null until then, which is why
     * onBackPressed checks it for null.
     */
    OnBoardingWebViewClient webClient;
    /**
     * Created in onCreate only when the notLangLoaded preference is already false; otherwise it
     * stays null, and loadIapPrices and routeToNextScreen call it directly.
     */
    PremiumPurchaseManager billingHelper;
    SharedPreferences prefs;
    /**
     * Filled only with the lifetime price, by the lifetime callback in routeToNextScreen.
     */
    HashMap<String,String> iapValues;
    AppConfig apiHelper;
    /**
     * Set once the premium page was opened directly from an intent extra; while true, a back press
     * does not skip ahead to MainActivity.
     */
    private boolean premiumPageShown = false;
    /**
     * Holds the launch intent's "link" extra, or an empty string when there is none. It is
     * forwarded to MainActivity, SplashScreen and the web client.
     */
    String link = "";

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase updates are only logged; no purchase flag is written here.
        Log.e("billingclient","purchase updated here");
    }

    /**
     * Builds a dialog that cannot be cancelled by tapping outside it. Retry rechecks connectivity:
     * it either loads the URL or builds and shows a fresh dialog, so the prompt repeats until the
     * device is connected or the user cancels. Cancel finishes the context, which must be an
     * Activity for the cast to succeed. Returns null if building throws.
     */
    private AlertDialog createRetryDialog(final Context context, final String url, final WebView webView) {
        AlertDialog alertDialog = null;
        try {alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Try again and if fail show dialog again
                                    if (isNetworkAvailable(context))
                                        webView.loadUrl(url);
                                    else
                                        createRetryDialog(context, url, webView).show();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancelling leaves the activity, because without a connection there
                            // is no page to show.
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ((Activity)context).finish();
                                } catch (Exception ex) {ex.printStackTrace();};
                            }
                        })
                .create();}
        catch (Exception ex) {ex.printStackTrace();}
        return alertDialog;
    }

    /**
     * On API 24 and above the first entry of the configuration's locale list is used, and below
     * that the single locale field; the method returns null if reading throws.
     */
    private Locale getLocaleFromConfig(Configuration configuration) {
        Locale result = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = configuration.getLocales().get(0);
            } else {
                result = configuration.locale;
            }

        } catch (Exception ex) {ex.printStackTrace();}
        return result;
    }

    /**
     * Only switches the app when the current locale is known, differs from newLocale and has the
     * language code "en". With the device in English and "fr" saved, the default locale and
     * resources become French. With the device in German and "fr" saved, nothing changes. The
     * configuration is copied before setLocale, so the object returned by getResources is not
     * modified in place.
     */
    public void setAppLocale(Context appContext, Locale newLocale) {
        try {
            Resources res = appContext.getResources();

            Configuration configuration = res.getConfiguration();
            Locale currentLocale = getLocaleFromConfig(configuration);
            if (currentLocale != null)
            {
                if (!currentLocale.equals(newLocale))
                {
                    String currentLanguageCode =  currentLocale.getLanguage();
                    String newLanguageCode =  new Locale("en").getLanguage();
                    if (currentLanguageCode.equals(newLanguageCode))
                    {
                        Locale.setDefault(newLocale);
                        configuration = new Configuration(configuration);
                        // setLocale exists only from API 17. Below that, the copied configuration
                        // keeps the old locale and only Locale.setDefault has taken effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            configuration.setLocale(newLocale);
                        }

                        // Pushes the changed configuration into this context's resources, so
                        // strings read afterwards use the new language.
                        res.updateConfiguration(configuration, res.getDisplayMetrics());
                    }
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}

    }

    /**
     * The single entry point for page loads: when offline, it hands the same URL and WebView to
     * the retry dialog instead of loading a page that would fail.
     */
    public void loadPageOrRetry(final WebView webView, String url, final Context context) {
        try {
            if (isNetworkAvailable(context))
                webView.loadUrl(url);
            else
                createRetryDialog(context, url, webView).show();
        } catch (Exception ex) {ex.printStackTrace();};
    }

    /**
     * When the web client has set skipOnBack and the premium page was not opened directly, back
     * means "skip onboarding". It records appOpened and starts MainActivity with target "none" and
     * any link. Otherwise it steps back in the WebView history, or falls through to the default
     * behaviour. An exception also falls back to the default.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webClient != null && webClient.skipOnBack == true) {
                if (!premiumPageShown) {
                    try {
                        Log.d("itcamehere","skip from back button");
                        // With appOpened true, the next launch's routeToNextScreen goes straight
                        // to SplashScreen instead of showing onboarding again.
                        prefs.edit().putBoolean("appOpened",true).apply();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            if(link!=null && !link.isEmpty()) {
                                intent.putExtra("link", link);
                            }
                        }
                        catch (Exception e){e.printStackTrace();}

                        intent.putExtra("target", "none");
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {ex.printStackTrace();}
                    // Returning here stops the WebView history handling below from running on an
                    // activity that is already finishing.
                    return;
                }
            }

            if (webView != null && webView.canGoBack())
                webView.goBack();
            else
                super.onBackPressed();
        }
        catch (Exception ex) {ex.printStackTrace();
            super.onBackPressed();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The locale is applied before super.onCreate and setContentView, so the layout
            // inflated below already uses the chosen language; the default "en" skips the change.
            SharedPreferences languagePref = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            String lang = languagePref.getString("languageset", "en");
            Locale myLocale = new Locale(lang);
            if (!lang.equals("en"))
                setAppLocale(this, myLocale);
        } catch (Exception ex) {ex.printStackTrace();}

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_onboarding);

        // Below API 23, appOpened is forced to true on every launch. routeToNextScreen then always
        // forwards to SplashScreen unless a fromCardView or changePrefs extra selects a page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened",true).apply();

        try {
            // A deep link passed in by the launcher is kept so it survives the hop through
            // onboarding to the next activity.
            if(getIntent().hasExtra("link")) {
                link = getIntent().getStringExtra("link");
            }
        }
        catch (Exception e) {e.printStackTrace();}

        try {
            // Logs an analytics event tagged with the saved language, defaulting to "en", each
            // time this activity is created.
            Bundle params = new Bundle();
            params.putString("language",getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE)
                    .getString("languageset", "en"));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("onboardingActivityCalled", params);
        }
        catch (Exception ex) {ex.printStackTrace();}

            // apiHelper supplies the query string, the HTTP client and the data manager used by
            // every fetch below, so it must exist before them.
            apiHelper = new AppConfig(this,null, null);

            // All three URLs share the same query string. When the package name contains "keto",
            // an extra appname parameter is appended to each.
            if (getPackageName().contains("keto")) {
                onboardingUrl = "file:///android_asset/onboarding/onboarding.html?"
                        +apiHelper.getQueryParams(this)+"&appname=keto.weightloss.diet.plan";
                premiumUrl = "file:///android_asset/onboarding/premium.html?"
                        +apiHelper.getQueryParams(this)+"&appname=keto.weightloss.diet.plan";
                changePrefUrl = "file:///android_asset/onboarding/changePref.html?"
                        +apiHelper.getQueryParams(this)+ "&appname=keto.weightloss.diet.plan";
            }
            else {
                onboardingUrl = "file:///android_asset/onboarding/onboarding.html?"
                        +apiHelper.getQueryParams(this);
                premiumUrl = "file:///android_asset/onboarding/premium.html?"
                        +apiHelper.getQueryParams(this);
                changePrefUrl = "file:///android_asset/onboarding/changePref.html?"
                        +apiHelper.getQueryParams(this);
            }

        try {
            // Uses the same preferences file as the language lookup above, named after the
            // package.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            iapValues = new HashMap<String, String>();
            checkInternetButton = findViewById(R.id.checkInternetButton);
            checkInternetText = findViewById(R.id.checkInternetText);
            try {
                // The premium-IDs request URL is built from a string resource, fixed page and type
                // parameters, the versionCode, the apiHelper query string and an account
                // parameter. The response is handled asynchronously in fetchPremiumIds.
                fetchPremiumIds(getString(R.string.premium_ids_url) + "?page=isLang&type=isLang&versionCode="
                        + AppConfig.versionCode + apiHelper.getQueryParams(this)
                        +"&account=examplestudio");
            }
            catch (Exception ex) {Log.d("thepremiumval","here error "+ex.getMessage());
                ex.printStackTrace();}

            try {
                fetchLanguages();
            } catch (Exception ex) {ex.printStackTrace();}

            // Until LanguageActivity has been passed once (notLangLoaded still true), no purchase
            // manager is created.
            if (!prefs.getBoolean("notLangLoaded", true))
                billingHelper = new PremiumPurchaseManager(this, this);
            webView = findViewById(R.id.webView);
            // JavaScript must be enabled for the pages themselves and for the
            // javascript:setIAPValues calls that inject prices.
            webView.getSettings().setJavaScriptEnabled(true);

            try {
                boolean showFirstScreen = prefs.getBoolean("onboardingskip", false);
            } catch (Exception ex) {ex.printStackTrace();}

            // Must run after prefs, billingHelper and webView are assigned, since routing reads
            // all three.
            routeToNextScreen();

        } catch (Exception ex) {ex.printStackTrace();}
        String homeUrl = getString(R.string.homeurl);
        try {
            // Home data is requested whatever screen was chosen, so it gets cached even after this
            // activity has finished.
            fetchAppData(homeUrl + "?versionCode=" + AppConfig.versionCode
                    + apiHelper.getQueryParams(this), false);
        }
        catch (Exception ex){ex.printStackTrace();}

    }

    /**
     * On success, parses the body as a JSON object. It stores the onboardingskip and
     * introductoryshow flags, then the product IDs from premiumIds and premiumIdsIntroductory
     * under their own keys, and finally calls loadIapPrices. Each key has its own try, so a
     * missing field skips only that key. A missing premiumIds or premiumIdsIntroductory object
     * aborts the rest, including the price load. On failure nothing is written and the stored or
     * default IDs remain.
     */
    void fetchPremiumIds(String url) {
        try {
            Log.d("premiumidUrl",url);
            apiHelper.getAsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try
                    {
                        String val =  new String(response);
                        Log.d("thepremiumval","success val: "+val);
                        JSONObject tempVal = new JSONObject(val);
                        JSONObject newVal = tempVal.getJSONObject("premiumIds");
                        try
                        {
                            // Only the exact string "true" sets the flag; any other value writes
                            // false, and a missing key leaves the stored value unchanged.
                            boolean onboarding =  tempVal.getString("onboarding").equals("true");
                            if (onboarding)
                                prefs.edit().putBoolean("onboardingskip",true).apply();
                            else
                                prefs.edit().putBoolean("onboardingskip",false).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try
                        {
                            boolean introductotySymbol = tempVal.getString("indtroductory").equals("true");
                            if (introductotySymbol)
                                prefs.edit().putBoolean("introductoryshow",true).apply();
                            else
                                prefs.edit().putBoolean("introductoryshow",false).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try {
                            prefs.edit().putString("six_month_premiumId",newVal.getString("sixMonth")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try {
                            prefs.edit().putString("monthly_premiumId",newVal.getString("monthly")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try {
                            prefs.edit().putString("lifeTime_premiumId",newVal.getString("lifetime")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}

                        // If this object is absent, getJSONObject throws and loadIapPrices below
                        // is never reached.
                        JSONObject newValIntro = tempVal.getJSONObject("premiumIdsIntroductory");
                        try {
                            prefs.edit().putString("six_month_premiumId_intro",newValIntro.getString("sixMonth")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try {
                            prefs.edit().putString("monthly_premiumId_intro",newValIntro.getString("monthly")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        try {
                            prefs.edit().putString("lifeTime_premiumId_intro",newValIntro.getString("lifetime")).apply();
                        } catch (Exception ex) {ex.printStackTrace();}
                        // Runs after the IDs are stored, so prices are queried with the IDs this
                        // response just delivered.
                        loadIapPrices();
                    } catch (Exception ex) {ex.printStackTrace();}
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Stores the body under "main" through the data manager, but only when it parses as a JSON
     * array. A JSON object or an error page is dropped, and the cached copy is kept.
     */
    void fetchAppData(String url, Boolean firstCall) {
        try {
            apiHelper.getAsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try
                    {
                        String val =  new String(response);
                        // Only store the response if it parses as a JSON array
                        JSONArray check = new JSONArray(val);
                        apiHelper.dataManager.saveJson(val,"main");
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Creates a separate BillingClient for each call, with this activity as listener, and connects
     * it. When setup reports code 0 and the client check passes, it queries details for the single
     * given product. Results are written to preferences under keys chosen by productType, so
     * calling it for "lifetime", "monthly" and "6month" fills three distinct sets of keys.
     */
    public void fetchProductDetails(final String productId, final String productType) {
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.b();
            builder.setListener(this);
            final BillingClient client = builder.a();
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A one-element array lets the nested listener assign a value that the
                    // enclosing lambda scope captures as final.
                    final String[] prices = {""};
                    if (billingResult.a() == 0) {
                        if (client.a()) {
                            Log.d("billingclient","ready");

                            List<String> skuList = new ArrayList<>();
                            skuList.add(productId);

                            SkuDetailsParams.Builder paramsValue = SkuDetailsParams.c();
                            String testVal = "inapp";
                            // "lifetime" is queried as an "inapp" product; any other type,
                            // including "monthly" and "6month", is queried as "subs".
                            if (productType != null && productType.trim().equals("lifetime")) {
                                paramsValue.setSkusList(skuList);
                                testVal = "inapp";
                            } else {
                                paramsValue.setSkusList(skuList);
                                testVal = "subs";
                            }
                            paramsValue.setType(testVal);
                            client.querySkuDetailsAsync(paramsValue.a(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails>
                                        skuDetailsList) {
                                    if (billingResult.a() ==
                                            0 && skuDetailsList != null) {
                                        // Only one product ID was requested, so each pass writes
                                        // the same keys. Lifetime joins two detail values with
                                        // "||" (for example "A||B"). Monthly fills monthly and
                                        // monthly_period. 6month fills 6month, 6month_period and
                                        // 6month_trial.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            skuDetails.i();
                                            prices[0] = skuDetails.g();
                                            if (productType != null && productType.trim().equals("lifetime")) {
                                                String publishPrice = skuDetails.f();
                                                publishPrice = prices[0] + "||" + publishPrice;
                                                prefs.edit().putString("lifetime", publishPrice).apply();

                                            } else if (productType != null && productType.trim().equals("monthly")) {
                                                try {prefs.edit().putString("monthly", prices[0]).apply();}
                                                catch (Exception ex) {ex.printStackTrace();}
                                                try {prefs.edit().putString("monthly_period", skuDetails.j()).apply();}
                                                catch (Exception ex) {ex.printStackTrace();};
                                            } else if (productType != null && productType.trim().equals("6month")) {
                                                try {prefs.edit().putString("6month", prices[0]).apply();}
                                                catch (Exception ex) {ex.printStackTrace();}
                                                try {prefs.edit().putString("6month_period", skuDetails.j()).apply();}
                                                catch (Exception ex) {ex.printStackTrace();}
                                                try {prefs.edit().putString("6month_trial", skuDetails.a()).apply();}
                                                catch (Exception ex) {ex.printStackTrace();}
                                            } else {
                                                String productValue = prices[0];
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    }
                }

                // A disconnect is not retried; the prices already stored in preferences remain.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Runs only when the purchased flag is not set, and requires billingHelper to exist. Each
     * product uses its stored ID or a fixed default. Results arrive as fields joined by "_._". For
     * example, 2.99_._P1M stores 2.99 under monthly and P1M under monthly_period. Lifetime is
     * stored whole. 6month expects three fields, and each key has its own try, so a short result
     * still saves the fields that exist.
     */
    public void loadIapPrices() {
        if (!prefs.getBoolean("purchased", false)) {
            billingHelper.connectThenQuery(this, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(String value) {
                            try {prefs.edit().putString("lifetime", value).apply();}
                            catch (Exception ex) {ex.printStackTrace();}
                        }
                    });
            billingHelper.connectThenQuery(this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(String value) {
                            try {
                                String[] parts = value.split("_._");
                                try {prefs.edit().putString("monthly", parts[0]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                                try {prefs.edit().putString("monthly_period", parts[1]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                            } catch (Exception ex) {ex.printStackTrace();}
                        }
                    });
            billingHelper.connectThenQuery(this, "6month", prefs.getString("six_month_premiumId", "6month_premium"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(String value) {
                            try {
                                String[] parts = value.split("_._");
                                try {prefs.edit().putString("6month", parts[0]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                                try {prefs.edit().putString("6month_period", parts[1]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                                try {prefs.edit().putString("6month_trial", parts[2]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                            } catch (Exception ex) {ex.printStackTrace();}
                        }
                    });
        }
    }

    /**
     * The URL is a language resource followed by the package name and the prefixed query string.
     * The raw body is saved under appLanguages before parsing, so it is kept even if parsing then
     * fails. multiplelanguages is set true only for more than one entry and is never reset to
     * false here.
     */
    void fetchLanguages() {
        try {
            String url = getString(R.string.language_url)+getPackageName()+apiHelper.getQueryParamsWithPrefix(this);
            apiHelper.getAsyncHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String val =  new String(response);
                        prefs.edit().putString("appLanguages",val).apply();
                        JSONObject languagesData = new JSONObject(val);
                        JSONArray languagesArray =languagesData.getJSONArray("languages");
                        if (languagesArray.length()>1)
                            prefs.edit().putBoolean("multiplelanguages",true).apply();
                    } catch (Exception ex) {ex.printStackTrace();}
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Reports offline only when there is no active network or it is not connected. Any exception
     * counts as online, so a page load is attempted rather than the retry dialog shown.
     */
    public boolean isNetworkAvailable(Context c) {
        try {

            ConnectivityManager conMgr =  (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected() ) {
                return false;
            }
        } catch (Exception ex) {ex.printStackTrace();return true;}
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
        {
            // Only logs the returned intent; no result is acted on in this activity.
            Log.d("gawegawe","data: "+data.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The "fromCardView" extra is read first, and "changePrefs" only if it is absent. The value
     * must equal that same word, so changePrefs="changePrefs" opens the change-preference page.
     * Without a match, a user who purchased or opened the app before goes to SplashScreen. A
     * first-time user goes to LanguageActivity, and once that flag is cleared the onboarding page
     * loads. After branching, prices are queried again and the web client is attached, even if
     * finish() was already called.
     */
    public void routeToNextScreen() {

        Log.d("isanythingown", "success" + prefs.getBoolean("purchased", false) + " "
                + prefs.getBoolean("monthlySubscribed", false) + " "
                + prefs.getBoolean("sixMonthSubscribed", false));
        Intent intent = getIntent();
        String viewName = intent.getStringExtra("fromCardView");
        if (viewName == null)
            viewName = intent.getStringExtra("changePrefs");
        if (viewName != null && viewName.trim().equals("fromCardView")) {
            try {
                Log.d("ewafewaf",premiumUrl+"");
                loadPageOrRetry(webView, premiumUrl, this);
            }
            catch (Exception e) {e.printStackTrace();}
            // Marked after the load request so onBackPressed keeps the user on this page instead
            // of skipping to MainActivity.
            premiumPageShown = true;
            try {
                Bundle params = new Bundle();
                params.putString("language",getSharedPreferences(getPackageName(),
                        Context.MODE_PRIVATE)
                        .getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            }
            catch (Exception e) {e.printStackTrace();}
        } else if (viewName != null && viewName.trim().equals("changePrefs")) {

            try {
                // The change-preference page does not set premiumPageShown, so the back-button
                // skip still applies there.
                loadPageOrRetry(webView, changePrefUrl, this);
            }
            catch (Exception e) {e.printStackTrace();}

            try {
                Bundle params = new Bundle();
                params.putString("language",getSharedPreferences(getPackageName(),
                        Context.MODE_PRIVATE)
                        .getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingChangePrefPageDirectly", params);
            }
            catch (Exception e) {e.printStackTrace();}
        }
        else {
            Log.d("appisopenedbbb",prefs.getBoolean("appOpened",false)+" running "+ prefs.getBoolean("purchased",false));
            Log.d("appisopenedbbb",prefs.getBoolean("monthlySubscribed",false)+" running "+ prefs.getBoolean("sixMonthSubscribed",false));
            // Already purchased or opened before: go on to the splash screen
            if (prefs.getBoolean("purchased",false) || prefs.getBoolean("appOpened",false)) {
                try {
                    // These start asynchronous billing queries; their results reach preferences
                    // after SplashScreen may already be running.
                    fetchProductDetails(prefs.getString("lifeTime_premiumId", "rstream_premium__iap"),"lifetime");
                    fetchProductDetails(prefs.getString("monthly_premiumId", "monthly_premium"),"monthly");
                    fetchProductDetails(prefs.getString("six_month_premiumId", "6month_premium"),"6month");
                } catch (Exception ex) {ex.printStackTrace();}
                loadIapPrices();
                try {
                    // premiumapp is true if any of purchased, monthlySubscribed or
                    // sixMonthSubscribed is set at this moment; the billing queries just started
                    // cannot change it here.
                    if (prefs.getBoolean("purchased", false) ||
                            prefs.getBoolean("monthlySubscribed", false) ||
                            prefs.getBoolean("sixMonthSubscribed", false))
                        prefs.edit().putBoolean("premiumapp",true).apply();
                    else
                        prefs.edit().putBoolean("premiumapp",false).apply();
                } catch (Exception ex) {ex.printStackTrace();}
                Log.d("appisopenedbbb","premiumapp : "+prefs.getBoolean("premiumapp", false));
                // Forwards the deep link, if any, so it is not lost when this activity finishes.
                Intent mainIntent = new Intent(this, SplashScreen.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    if(link!=null && !link.isEmpty()) {
                        mainIntent.putExtra("link", link);
                    }
                }
                catch (Exception e) {e.printStackTrace();}
                startActivity(mainIntent);
                finish();
            }
            else {
                Log.d("appisopened",prefs.getBoolean("appOpened",false)+" here");

                // notLangLoaded defaults to true, so the first pass goes to LanguageActivity. The
                // flag is cleared before starting it, so the next pass loads the onboarding page.
                // That activity also gets fromOnBoarding=true.
                if (prefs.getBoolean("notLangLoaded", true)) {
                    prefs.edit().putBoolean("notLangLoaded", false).apply();
                    Intent mainIntent = new Intent(this, LanguageActivity.class);
                    mainIntent.putExtra("fromOnBoarding",true);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                } else {
                    // Loaded only for users who have neither purchased nor opened the app before
                    // and have already passed language selection.
                    loadPageOrRetry(webView, onboardingUrl, this);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(),
                                Context.MODE_PRIVATE)
                                .getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                        mFirebaseAnalytics.logEvent("onboardingLoaded", params);
                    } catch (Exception ex) {ex.printStackTrace();}
                }
            }
            Log.d("itsheretogo","hahayes third, ");
        }
        Log.d("firebasemessagecome", prefs.getBoolean("notification", true) ? "running" : "walking");

        // Each callback stores its values and then posts setIAPValues calls to the WebView's UI
        // thread, so the page can show prices as they arrive. The value is inserted inside single
        // quotes in the script.
        if (!prefs.getBoolean("purchased", false)) {
            billingHelper.connectThenQuery(this, "lifetime",prefs.getString("lifeTime_premiumId", "rstream_premium__iap"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(final String value) {
                            try {prefs.edit().putString("lifetime",value).apply();}
                            catch (Exception ex) {ex.printStackTrace();}
                            // Lifetime is the only price also kept in iapValues.
                            iapValues.put("lifetime",value);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:setIAPValues('lifetime','" + value + "')");
                                }
                            });
                            Log.d("pricewhensending","lifetime : "+value);
                        }
                    });
            billingHelper.connectThenQuery(this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(String value) {
                            try {
                                // Expects the price and the monthly_period value as the first two
                                // "_._"-separated fields; a shorter result throws into the outer
                                // catch before anything is posted to the page.
                                final String[] parts = value.split("_._");
                                try {
                                    prefs.edit().putString("monthly", parts[0]).apply();
                                } catch (Exception ex) {ex.printStackTrace();}
                                try {prefs.edit().putString("monthly_period", parts[1]).apply();}
                                catch (Exception ex) {ex.printStackTrace();}
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:setIAPValues('monthly','" + parts[0] + "')");
                                        webView.loadUrl("javascript:setIAPValues('monthly_period','" + parts[1] + "')");
                                    }
                                });
                            } catch (Exception ex) {ex.printStackTrace();}

                        }
                    });
            billingHelper.connectThenQuery(this, "6month", prefs.getString("six_month_premiumId", "6month_premium"),
                    new PremiumPurchaseManager.SkuCallback() {
                        @Override
                        public void onResult(String value) {
                            // Expects three "_._"-separated fields; the log lines index parts[0]
                            // to parts[2] before any per-key try.
                            final String[] parts = value.split("_._");
                            Log.d("pricemonthly", "sixMonth : " + value);
                            Log.d("pricemonthly", "sixMonth : " + parts[0]);
                            Log.d("pricemonthly", "sixMonth : " + parts[1]);
                            Log.d("pricemonthly", "sixMonth : " + parts[2]);
                            try {prefs.edit().putString("6month", parts[0]).apply();}
                            catch (Exception ex) {ex.printStackTrace();}
                            try {prefs.edit().putString("6month_period", parts[1]).apply();}
                            catch (Exception ex) {ex.printStackTrace();}
                            try {prefs.edit().putString("6month_trial", parts[2]).apply();}
                            catch (Exception ex) {ex.printStackTrace();};
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:setIAPValues('6month','" + parts[0] + "')");
                                    webView.loadUrl("javascript:setIAPValues('6month_period','" + parts[1] + "')");
                                    webView.loadUrl("javascript:setIAPValues('6month_trial','" + parts[2] + "')");
                                }
                            });
                        }
                    });
        }
        // The client receives the activity as both context and host, the shared preferences and
        // the link, with an empty string in place of null. It is attached last, after any loadUrl
        // call above.
        if (link!= null) {
            webClient = new OnBoardingWebViewClient(this,this, prefs,link);
        } else {
            webClient = new OnBoardingWebViewClient(this,this, prefs, "");
        }
        webView.setWebViewClient(webClient);
    }
}
