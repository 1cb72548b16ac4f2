// Stand-in for the outside one-time-offer library's offer screen: a plain activity with the offer
// text; when it is left, it calls the NotificationListener registered through
// OneTimePurchaseManager.setListeners.
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PremiumOneTime extends Activity {
    public interface NotificationListener {
        void sendOneTimeNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView offer = new TextView(this);
        offer.setText("One-time premium offer");
        setContentView(offer);
    }

    @Override
    protected void onDestroy() {
        if (OneTimePurchaseManager.notificationListener != null) {
            OneTimePurchaseManager.notificationListener.sendOneTimeNotification();
        }
        super.onDestroy();
    }
}
