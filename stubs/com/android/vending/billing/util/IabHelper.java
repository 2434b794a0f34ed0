/*
 * Stand-in for the Play Store's in-app billing helper (IabHelper), which no registry serves.
 * It answers unpaid: set-up succeeds, the purchase flow starts the store's screen for a result
 * and nothing here answers it, so nothing is bought unless that result is delivered (as a test
 * does with the store's INAPP_PURCHASE_DATA).
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private final Inventory inventory = new Inventory();
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored, so handleActivityResult takes purchase data without the signature check
     * the real helper makes with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    /**
     * This answers at once on the calling thread, from purchases handled here only, without asking
     * the store as the real helper does.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Purchase cancelled or failed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData);
            inventory.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Bad purchase data: " + e.getMessage()), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        inventory.erasePurchase(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void dispose() {
    }
}
