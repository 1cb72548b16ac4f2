// Stand-in for the outside one-time-offer library's listener types.
package com.aravind.onetimepurchase;

import android.content.Context;

public class PurchaseListeners {
    public interface AppRestartListener {
        void restartApp(Context context);
    }
}
