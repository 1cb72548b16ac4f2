// Stand-in for the Play Billing library's SkuDetailsParams: the products and type of a query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skus;
    private final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getType() {
        return type;
    }

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        /**
         * Type defaults to INAPP and the list to empty, so this build() never throws; the real one
         * throws when either is unset.
         */
        private String type = BillingClient.SkuType.INAPP;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** setType */
        public Builder a(String type) {
            return setType(type);
        }

        /** build */
        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
