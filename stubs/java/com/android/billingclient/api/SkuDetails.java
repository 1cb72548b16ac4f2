// Stand-in for the Play Billing library's SkuDetails: one product offer, made by a test's own call.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceMicros;
    private final String description;
    private final String period;
    private final String trial;

    /**
     * The real SkuDetails is parsed from one JSON string; this stub takes each field directly
     * instead.
     */
    public SkuDetails(String sku, String type, String price, long priceMicros, String description,
                      String period, String trial) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.description = description;
        this.period = period;
        this.trial = trial;
    }

    public String getType() {
        return type;
    }

    /** getFreeTrialPeriod */
    public String a() {
        return trial;
    }

    /** getDescription */
    public String f() {
        return description;
    }

    /** getPrice */
    public String g() {
        return price;
    }

    /** getPriceAmountMicros */
    public long h() {
        return priceMicros;
    }

    /** getSku */
    public String i() {
        return sku;
    }

    /** getSubscriptionPeriod */
    public String j() {
        return period;
    }
}
