// Stand-in for the Play Billing library's Purchase: one product bought, made by a test's own call.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        public PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        /** getPurchasesList */
        public List<Purchase> b() {
            return purchases;
        }

        /** getResponseCode */
        public int c() {
            return responseCode;
        }
    }

    private final String sku;
    private final String type;
    private final int state;
    private final String token;
    private boolean acknowledged;

    /**
     * Unlike the real Purchase, which is parsed from a JSON string and a signature, this one takes
     * each field directly, and a() assembles its JSON from them rather than returning given text.
     */
    public Purchase(String sku, String type, int state, String token, boolean acknowledged) {
        this.sku = sku;
        this.type = type;
        this.state = state;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public String getType() {
        return type;
    }

    void acknowledge() {
        acknowledged = true;
    }

    /** getOriginalJson */
    public String a() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}";
    }

    /** getPurchaseState */
    public int b() {
        return state;
    }

    /** getPurchaseToken */
    public String c() {
        return token;
    }

    /** getSku */
    public String e() {
        return sku;
    }

    /** isAcknowledged */
    public boolean f() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return a();
    }
}
