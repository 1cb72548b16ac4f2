// Stand-in for the outside one-time-offer library's manager: it keeps the listeners the app
// registers, for PremiumOneTime to call.
package com.aravind.onetimepurchase;

import android.app.Activity;

public class OneTimePurchaseManager {
    static String packageId;
    static PremiumOneTime.NotificationListener notificationListener;
    static Activity activity;
    static PurchaseListeners.AppRestartListener restartListener;

    public void setListeners(String packageId, PremiumOneTime.NotificationListener notificationListener,
                             Activity activity, PurchaseListeners.AppRestartListener restartListener) {
        OneTimePurchaseManager.packageId = packageId;
        OneTimePurchaseManager.notificationListener = notificationListener;
        OneTimePurchaseManager.activity = activity;
        OneTimePurchaseManager.restartListener = restartListener;
    }
}
