// Stand-in for the Play Store billing service (not served here): every purchase is answered as not paid.
package com.android.vending.billing;

import android.app.Activity;

public class InAppBilling {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(sku, isPurchased(sku));
    }

    protected boolean isPurchased(String sku) {
        return false;
    }
}
