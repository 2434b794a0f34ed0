/*
 * Stand-in for the Play Store's in-app billing helper (Inventory), which no registry serves:
 * the purchases that the store has answered and that are not consumed yet.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
