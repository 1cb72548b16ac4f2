// Stand-in for the Play Billing library's BillingClient: no store is reached. It connects at once
// and answers unpaid: no purchases and no product details, unless a test's own call adds them
// (addPurchase, addSkuDetails); a purchase flow ends cancelled unless a test's call says otherwise
// (setFlowPurchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private static Purchase flowPurchase;
    /** Acknowledged purchase tokens, in order. */
    public static final List<String> acknowledged = new ArrayList<>();

    /** Test hook: the store lists this purchase for its type. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test hook: the store offers this product. */
    public static void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    /** Test hook: the next purchase flow ends with this purchase instead of a cancel. */
    public static void setFlowPurchase(Purchase purchase) {
        flowPurchase = purchase;
    }

    /** Test hook: back to an unpaid store. */
    public static void reset() {
        purchases.clear();
        skuDetails.clear();
        acknowledged.clear();
        flowPurchase = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /** isReady */
    public boolean a() {
        return ready;
    }

    /** queryPurchases: the purchases a test put in for that type. */
    public Purchase.PurchasesResult a(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.getType().equals(skuType)) {
                found.add(p);
            }
        }
        return new Purchase.PurchasesResult(ready ? BillingResponseCode.OK : -1, found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : skuDetails) {
            if (d.getType().equals(params.getType()) && params.getSkus().contains(d.i())) {
                found.add(d);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase p : purchases) {
            if (p.c().equals(params.getPurchaseToken())) {
                p.acknowledge();
            }
        }
        acknowledged.add(params.getPurchaseToken());
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (flowPurchase == null) {
            BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED);
            if (listener != null) {
                listener.onPurchasesUpdated(cancelled, null);
            }
            return cancelled;
        }
        Purchase bought = flowPurchase;
        flowPurchase = null;
        purchases.add(bought);
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        if (listener != null) {
            listener.onPurchasesUpdated(ok, Collections.singletonList(bought));
        }
        return ok;
    }
}
