/*
 * Stand-in for the Play Store's in-app billing helper (Purchase), which no registry serves:
 * one purchase, read from the store's INAPP_PURCHASE_DATA JSON.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        orderId = json.getString("orderId");
        sku = json.getString("productId");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }
}
