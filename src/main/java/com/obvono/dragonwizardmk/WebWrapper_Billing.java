/*
 * Holds the in-app billing callbacks that carry a purchase on to the game server. A successful
 * purchase sends its receipt through WebWrapper, then queries the inventory on the shared static
 * WebWrapper.mHelper; the inventory goes to consumeAsync, and each consumption it starts ends in
 * the consume listener, which only logs. A failed purchase or query is logged and stops the chain
 * at that point.
 */
package com.obvono.dragonwizardmk;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class WebWrapper_Billing {
    private static final String TAG = "WebWrapper_Billing";
    private final WebWrapper webWrapper;

    public WebWrapper_Billing(WebWrapper webWrapper) {
        this.webWrapper = webWrapper;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isSuccess()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            webWrapper.consumeAsync(inventory);
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On a failed purchase no receipt is sent and the inventory is not queried.
            if (!result.isSuccess()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            }
            webWrapper.sendReceipt(purchase);
            // consumeAsync consumes what isn't "managed" and leaves the rest.
            WebWrapper.mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished: " + purchase.getSku() + ", " + result);
        }
    };
}
