/*
 * Keeps premium status in the app's shared preferences in step with the billing library, and
 * starts purchases. A caller first runs connectAndVerify or connectThenQuery. Each builds a fresh
 * BillingClient with this object as purchase listener, stores it in the shared billingClient field
 * and, once setup reports 0, calls verifyPurchase together with launchPurchaseFlow or
 * querySkuDetails. verifyPurchase and onPurchasesUpdated both pass matching purchases to
 * handlePurchase, which acknowledges them, sets the purchased, monthlySubscribed or
 * sixMonthSubscribed flag, logs an analytics event and restarts the screen. Callers name plans
 * "lifetime", "monthly" and "6month", while handlePurchase uses "premiumIAP", "monthly" and
 * "sixmonth"; only "lifetime" selects the "inapp" product type, and every other value selects
 * "subs".
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import kitty.funny.cat.videos.R;

public class PremiumPurchaseManager implements PurchasesUpdatedListener {

    /**
     * Replaced on every connectAndVerify or connectThenQuery call and read by every other method,
     * so one of those two must run before the rest.
     */
    private BillingClient billingClient;
    /**
     * Used for resource strings, preferences, analytics, the dialog and starting activities; the
     * dialog's RESTART button also casts it to Activity.
     */
    Context context;
    AcknowledgePurchaseResponseListener purchaseListener;
    SharedPreferences prefs ;
/**
 * Host for launchBillingFlow, and the activity finished after the SplashScreen restart in
 * handlePurchase.
 */
Activity activity;
    /**
     * Preferences live in a file named after the package, opened with mode 0; if opening throws,
     * the trace is printed and prefs stays null.
     */
    public PremiumPurchaseManager(Context context , Activity activity) {
        this.context = context;
        this.activity = activity;
        try {
            prefs = context.getSharedPreferences(context.getPackageName(), 0);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reconciles one plan's stored flag with the purchases the client reports; iapname must be
     * "lifetime", "6month" or "monthly", and any other value, or null, only logs. Here flags are
     * only cleared, never set; setting is left to handlePurchase, which skips its work if any of
     * the three flags is already true.
     */
    public void verifyPurchase(Context context ,String iapname){
        Log.d("isanythingown","iapname: " + iapname+" , " + prefs.getBoolean("purchased",false) + " " + prefs.getBoolean("monthlySubscribed", false) + " "+prefs.getBoolean("sixMonthSubscribed",false ));
try {
    if (iapname !=null && iapname.trim().equals("lifetime")) {
        // The "inapp" type covers the one-time lifetime product; the result yields the purchase
        // list through b() and a code through c().
        Purchase.PurchasesResult purchasesResult = billingClient.a("inapp");
        List<Purchase> purchases = purchasesResult.b();
   Log.d("billingresposnseokayref", "purchase list iap : " + purchases + "" + " purchase result : " + purchasesResult.c() + " ,sku : ");
   // An empty or null list clears "purchased", except when c() is -1, in which case the stored
   // flag is kept as it is.
   if (purchases == null || purchases.isEmpty()) {
       if (purchasesResult.c() != -1) {
           prefs.edit().putBoolean("purchased", false).apply();
       }
   }
        // Only purchases whose e() contains the premium_sku resource string are handled;
        // non-matching ones are ignored here, unlike in the subscription branches.
        if (purchases!=null) {
            for (Purchase purchase : purchases) {
                Log.d("isanythingown", "skuname: " + purchase.e());
                if (purchase.e().contains(context.getString(R.string.premium_sku))) {
                    handlePurchase(purchase, "premiumIAP");
                }
            }
        }
    } else if (iapname !=null && iapname.trim().equals("6month"))  {
        // Both subscription plans read the "subs" type, so this list can hold either plan's
        // purchase.
        Purchase.PurchasesResult purchasesResult = billingClient.a("subs");
        List<Purchase> purchases = purchasesResult.b();
        if (purchases == null || purchases.isEmpty()){
            if (purchasesResult.c() !=-1) {
                prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
            }
        }
        if (purchases!=null) {
            // Every subscription that doesn't match the six-month resource clears
            // sixMonthSubscribed, so list order matters: for [six-month, monthly] the first entry
            // goes to handlePurchase and the second then clears the flag again.
            for (Purchase purchase : purchases) {

                if (purchase.e().contains(context.getString(R.string.premium_sub_sixmonth))) {
                    handlePurchase(purchase, "sixmonth");
                } else {
                    Log.d("nomoresubscirption", "sixmonth");
                    prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                }
            }
        }
    }else if (iapname != null && iapname.trim().equals("monthly"))  {
        Purchase.PurchasesResult purchasesResult = billingClient.a("subs");
        List<Purchase> purchases = purchasesResult.b();
        Log.d("iappurchased", "four " + iapname);
        Log.d("billingresposnseokayref", "purchase list monthly : " + purchases + "" + " purchase result : " + purchasesResult.c() + " ,sku : ");
        if (purchases == null || purchases.isEmpty()) {
            if (purchasesResult.c() != -1) {
                prefs.edit().putBoolean("monthlySubscribed", false).apply();
                Log.d("monthlySubedaab", "threemonth ");
            }
        }
        if (purchases!=null) {
            // Same rule as the six-month branch, using monthlySubscribed and the
            // premium_sub_monthly resource.
            for (Purchase purchase : purchases) {
                Log.d("theskuvalis", "from monthly  " + purchase.e());
                Log.d("theskuvalis", "from monthly  " + purchase.a());
                if (purchase.e().contains(context.getString(R.string.premium_sub_monthly))) {
                    handlePurchase(purchase, "monthly");
                } else {
                    Log.d("nomoresubscirption", "monthly");
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                    Log.d("monthlySubedaab", "fourmonth ");
                }
            }
        }
    }
}catch (Exception e){
    e.printStackTrace();
}

            }

    /**
     * Connects, then opens checkout for sku; whatsku picks the product type and the plan
     * verifyPurchase checks. Registering this object as listener routes purchases completed in the
     * flow to onPurchasesUpdated. If setup reports a value other than 0, or the service
     * disconnects, nothing more happens and there is no retry.
     */
    public void connectAndVerify(Context context, String sku , String whatsku){
        BillingClient.Builder builder2 = BillingClient.newBuilder(context);
        builder2.b();
        builder2.setListener(this);

        this.billingClient = builder2.a();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() { /* Leave blank */ }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // verifyPurchase runs before launchPurchaseFlow so the stored flags are refreshed
                // first; an exception thrown out of verifyPurchase is caught and skips the launch.
                if (billingResult.a() == 0) {
                    Purchase.PurchasesResult purchasesResult2;

                    // This result is fetched only for the log line below.
                    if (whatsku !=null && whatsku.trim().equals("lifetime")) {
                        purchasesResult2 = billingClient.a("inapp");

                    } else {
                        purchasesResult2 = billingClient.a("subs");

                    }

                    Log.d("getfulljson", billingClient.a("inapp") + "   , mmm " + purchasesResult2.b() + " , " + purchasesResult2.c());

                    try {
                        verifyPurchase(context,whatsku);
                        launchPurchaseFlow(sku , whatsku);


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Connects, then reports sku details through callback and reconciles flags. Unlike
     * connectAndVerify, whatsku comes before sku in the arguments. Each step has its own catch, so
     * a failure in querySkuDetails still lets verifyPurchase run.
     */
    public void connectThenQuery(Context context, String whatsku , String sku , final SkuCallback callback) {
        BillingClient.Builder builder2 = BillingClient.newBuilder(context);
        builder2.b();
        builder2.setListener(this);

        this.billingClient = builder2.a();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() { /* Leave blank */ }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("billingresoponse",billingResult.a() + "0");

                if (billingResult.a() == 0) {
                    Purchase.PurchasesResult purchasesResult2;
                    if (whatsku !=null && whatsku.trim().equals("lifetime")) {
                        purchasesResult2 = billingClient.a("inapp");

                    } else {
                        purchasesResult2 = billingClient.a("subs");

                    }
                try {
                    querySkuDetails(sku, callback, whatsku);}catch (Exception e){
                    e.printStackTrace();
                }

             try {
                 verifyPurchase(context,whatsku);
             }catch (Exception e){
                 e.printStackTrace();
             }

                }

            }
        });
    }

    /**
     * Receives purchases made through launchBillingFlow; billingResult isn't read, only the list.
     * Each purchase is tested against all three resource strings on its own, so one matching
     * several reaches handlePurchase several times, though once the first call sets a flag the
     * later ones do nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases !=null) {
            for (Purchase purchase : purchases) {
                if (purchase.e().contains(context.getString(R.string.premium_sku))) {
                    handlePurchase(purchase, "premiumIAP");
                }
                if (purchase.e().contains(context.getString(R.string.premium_sub_monthly))) {
                    handlePurchase(purchase, "monthly");
                }
                if (purchase.e().contains(context.getString(R.string.premium_sub_sixmonth))) {
                    handlePurchase(purchase, "sixmonth");
                }

            }
        }
        Log.d("billingclient", "purchase updated ");
    }

    /**
     * productid is "premiumIAP", "monthly" or "sixmonth"; any other value takes the same path as
     * "premiumIAP" except that "purchased" is not set.
     */
    void handlePurchase(Purchase purchase, String productid) {
        //acknowledge purchase here
        Log.d("purchasedjson","pending " + purchase.a());
        // Everything below runs only when none of the three flags is set, so a user already
        // flagged gets no acknowledgement, event or restart from later calls.
        boolean verWhat = !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed",false) ;
        if (verWhat) {
            // A b() value of 1 takes the granting path.
            if (purchase.b() == 1) {
                purchaseListener = new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("itempurchased", "" + billingResult);

                    }
                };
                // Acknowledgement is sent only when f() is false, and its result only reaches the
                // logging listener.
                if (!purchase.f()) {
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.b();
                    acknowledgePurchaseParams.a(purchase.c());
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.a();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams1, purchaseListener);

                }
                // Flags move to the plan bought. For "monthly", this block clears both
                // subscription flags and the block below sets monthlySubscribed to true. For
                // "premiumIAP", purchased becomes true and the isLife block clears both
                // subscription flags.
                SharedPreferences.Editor editor;
                if (productid != null && productid.trim().equals("premiumIAP")) {
                    editor = prefs.edit().putBoolean("purchased", true);
                } else {
                    Log.d("purchased", "one");
                    Log.d("monthlySubedaab", "fivemonth ");
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                    editor = prefs.edit().putBoolean("sixMonthSubscribed", false);
                }
                editor.apply();
                boolean isLife = true;
                if (productid != null && productid.trim().equals("monthly")) {

                    prefs.edit().putBoolean("monthlySubscribed", true).apply();
                    Log.d("monthlySubedaab", "fivemonth becames " + prefs.getBoolean("monthlySubscribed", false));

                    isLife = false;
                }
                if (productid != null && productid.trim().equals("sixmonth")) {
                    prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
                    isLife = false;

                }
                if (isLife) {
                    Log.d("purchased","two");
                    Log.d("monthlySubedaab", "sixmonth ");

                    prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                }
                try {
                    Bundle bundle = new Bundle();
                    // The event carries the stored "languageset" value, or "en" when unset;
                    // analytics failures are caught so they don't stop the grant.
                    bundle.putString("language", prefs.getString("languageset","en"));
                    FirebaseAnalytics.getInstance(context).logEvent("premiumpurchased", bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }


                // When appOpened is false, this sets it and shows a non-cancelable dialog; later
                // grants take the SplashScreen restart instead. premiumapp is written only on that
                // later path.
                if (!prefs.getBoolean("appOpened", false)) {
                    prefs.edit().putBoolean("appOpened", true).apply();

                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("Premium User")
                                .setMessage("Congrats! You're a Premium user.")
                                .setCancelable(false)
                                .setPositiveButton("RESTART", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESTART finishes the context activity and starts it
                                        // again with its own intent; if context isn't an Activity
                                        // the cast throws and the error is only printed.
                                        try {


                                            Intent intent = ((Activity) context).getIntent();
                                            ((Activity) context).finish();
                                            context.startActivity(intent);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                    }

                                }).show();
                    } catch (Exception e) {
                        Log.d("alerterror", "error: " + e.getMessage());
                        e.printStackTrace();

                    }
                } else {
                    try {
                        // premiumapp mirrors whether any flag is true: after a "monthly" grant
                        // monthlySubscribed is true, so res is false and premiumapp becomes true.
                        boolean res = !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false);
                        (res ? prefs.edit().putBoolean("premiumapp", false) : prefs.edit().putBoolean("premiumapp", true)).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Log.d("appppurchased", "yes it is after " + prefs.getBoolean("appOpened", false));
                    // CLEAR_TOP with NEW_TASK lets SplashScreen start from context even when it
                    // isn't an Activity; the activity given to the constructor is then finished.
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();

                }
                Log.d("purchased", "success");
            } else if (purchase.b() == 2) {
                prefs.edit().putBoolean("purchased", false).apply();
                prefs.edit().putBoolean("monthlySubscribed", false).apply();
                prefs.edit().putBoolean("sixMonthSubscribed",false).apply();
                Log.d("monthlySubedaab", "onemonth ");

            } else {
                // Any other b() value clears the two subscription flags but leaves "purchased"
                // untouched.
                Log.d("purchased", "not");

                prefs.edit().putBoolean("monthlySubscribed", false).apply();
                prefs.edit().putBoolean("sixMonthSubscribed",false).apply();
                Log.d("monthlySubedaab", "twomonth ");
                Log.d("purchasedListepmty", "else ");
            }

        }
    }


    /**
     * Asks for details of the single sku and passes callback one string per returned item, on the
     * library's callback thread. Nothing is queried when billingClient.a() is false, and callback
     * is never called when the result value isn't 0 or the list is null.
     */
    public void querySkuDetails(final String sku, final SkuCallback callback, final String whatsku) {
        try {


            Log.d("billingclient", "not ready");
            if (billingClient.a()) {
                Log.d("billingclient", "ready");
                List<String> skuInApp = new ArrayList<>();
                skuInApp.add(sku);
                SkuDetailsParams.Builder params = SkuDetailsParams.c();
                // Only "lifetime" uses "inapp"; "monthly", "6month", null and any other value
                // query "subs".
                if (whatsku != null && whatsku.trim().equals("lifetime")) {
                    params.setSkusList(skuInApp);
                    params.a("inapp");

                } else {
                    params.setSkusList(skuInApp);
                    params.a("subs");

                }
                billingClient.querySkuDetailsAsync(params.a(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                          List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.a() == 0 && skuDetailsList != null) {


                                    try {
                                        // The format depends on whatsku: "lifetime" gives
                                        // g()+"||"+f(), "monthly" gives g()+"_._"+j(), "6month"
                                        // gives g()+"_._"+j()+"_._"+a(), and anything else gives
                                        // g() alone. For example, if g() returns "P" and f()
                                        // returns "D", a lifetime caller gets "P||D".
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = "";

                                            String priceInApp, productDesc;
                                            if (whatsku != null && whatsku.trim().equals("lifetime")) {
                                                priceInApp = skuDetails.g() + "||";
                                                productDesc = skuDetails.f();
                                                sku = priceInApp + productDesc;

                                            } else if (whatsku != null && whatsku.trim().equals("monthly")) {
                                                priceInApp = skuDetails.g() + "_._";
                                                productDesc = skuDetails.j();
                                                sku = priceInApp + productDesc;
                                            } else if (whatsku!=null && whatsku.trim().equals("6month")) {
                                                priceInApp = skuDetails.g() + "_._";
                                                productDesc = skuDetails.j() + "_._";
                                                String price2="";
                                                price2 = skuDetails.a();
                                                sku = priceInApp + productDesc + price2;
                                            } else {
                                                sku = skuDetails.g();
                                            }
                                            callback.onResult(sku);

                                        }
                                    } catch (Exception e) {
                                        // An exception, including one thrown by callback, stops
                                        // the remaining items.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }


            }



    /**
     * Fetches details for sku and launches checkout in activity for the item whose i() equals sku
     * exactly. sku must be non-null, since equals is called on it inside the listener with no
     * catch around it. The value returned by launchBillingFlow only reaches the log; outcomes
     * arrive through onPurchasesUpdated.
     */
    public void launchPurchaseFlow(final String sku, final String whatSku) {
        Log.d("billingclient", "not ready");
        if (billingClient.a()) {
            Log.d("billingclient", "ready");
            List<String> skuInAppPlan = new ArrayList<>();
            skuInAppPlan.add(sku);
            SkuDetailsParams.Builder params2 = SkuDetailsParams.c();
            if (whatSku != null && whatSku.trim().equals("lifetime")) {
                params2.setSkusList(skuInAppPlan);
                params2.a("inapp");

            } else {
                params2.setSkusList(skuInAppPlan);
                params2.a("subs");

            }
            billingClient.querySkuDetailsAsync(params2.a(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.a() == 0 && skuDetailsList != null) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String productId = skuDetails.i();
                                        skuDetails.g();
                                        Log.d("billingclient", sku + " values " + skuDetails.i() + " , " + skuDetails.g());

                                        if (sku.equals(productId)) {
                                            // The matching SkuDetails object goes straight into
                                            // the flow params, so checkout uses exactly this
                                            // item's details.
                                            BillingFlowParams flowParams = BillingFlowParams.i().setSkuDetails(skuDetails).a();
                                            Log.d("responseCode1", " response code : " + billingResult.a() + "  , " + billingClient.launchBillingFlow(activity, flowParams));

                                        }
                                    }
                            }
                        }
                    });
        }
    }


    /**
     * Receives the formatted strings from querySkuDetails, one call per returned item, so it may
     * be called several times or not at all.
     */
    public interface SkuCallback {
        void onResult(String sku);
    }

}
