/*
 * Drives the purchase flow the way the web page and the store would. buy calls the bridge's
 * showData with "payment.php" and the item code, which opens the store's purchase screen for a
 * result; storeAnswers hands a purchase back to Main as that result. The tests check the product
 * id chosen from Config.billingProduct, the encrypted receipt loaded on the server's market page,
 * the toast, and whether the product is consumed or kept.
 */
package com.obvono.dragonwizardmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends MainRun {
    static final String GOLD = Main.BUNDLE_ID + ".gold_100";
    static final String STARTER_PACK = Main.BUNDLE_ID + ".starter_pack";

    /** The page buys item; returns the store's purchase screen that opened. */
    ShadowActivity.IntentForResult buy(String item) {
        bridge.showData("payment.php", item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The store answers the purchase screen with a purchase of sku. */
    void storeAnswers(ShadowActivity.IntentForResult screen, String sku) {
        // Only the order id and product id are filled in, and the signature is a fixed word; the
        // receipt sent on is expected to carry both through.
        Intent answer = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1234\",\"productId\":\"" + sku + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, answer);
    }

    boolean inInventory(String sku) {
        final boolean[] has = new boolean[1];
        // The flag is read as soon as the query call returns, so this counts on the listener
        // having run by then.
        WebWrapper.mHelper.queryInventoryAsync((result, inventory) -> has[0] = inventory.hasPurchase(sku));
        return has[0];
    }

    @Test
    public void paidConsumableSendsItsReceiptAndIsConsumed() throws Exception {
        ShadowActivity.IntentForResult screen = buy("1");
        assertEquals(Config.RC_REQUEST, screen.requestCode);
        assertEquals(GOLD, screen.intent.getStringExtra("ITEM_ID"));

        storeAnswers(screen, GOLD);

        String prefix = "https://game-server.example/dragon_war/market/main?product_info=";
        assertTrue(lastUrl(), lastUrl().startsWith(prefix));
        // The decrypted receipt holds ten fields joined by "::"; the test checks the order id,
        // product data and signature it was given, and a first field of fourteen digits, an
        // underscore and more.
        String[] receipt = decrypt(lastUrl().substring(prefix.length())).split("::");
        assertEquals(10, receipt.length);
        assertTrue(receipt[0], receipt[0].matches("\\d{14}_.+"));
        assertEquals("8100ED94", receipt[1]);
        assertEquals("market", receipt[3]);
        assertEquals("1", receipt[4]);
        assertEquals("GPA.1234", receipt[7]);
        assertTrue(receipt[8].contains(GOLD));
        assertEquals("signature", receipt[9]);
        assertEquals(main.getString(R.string.payment_request), ShadowToast.getTextOfLatestToast());
        assertFalse(inInventory(GOLD));
    }

    @Test
    public void managedProductStaysInTheInventory() {
        storeAnswers(buy("10"), STARTER_PACK);
        assertTrue(lastUrl().contains("market/main?product_info="));
        assertTrue(inInventory(STARTER_PACK));
    }

    @Test
    public void cancelledPurchaseSendsNothing() {
        String before = lastUrl();
        ShadowActivity.IntentForResult screen = buy("2");
        assertEquals(Main.BUNDLE_ID + ".gold_550", screen.intent.getStringExtra("ITEM_ID"));

        // A cancelled result must load no new page and show no toast.
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, lastUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlistedItemFallsBackToThePrefixedProductId() {
        // Item 7 has no row in Config.billingProduct, so its id is the first row's prefix,
        // BUNDLE_ID, with the code widened to four digits: "7" becomes ".0007".
        assertEquals(Main.BUNDLE_ID + ".0007", new WebWrapper().getPID("7"));
        assertEquals(STARTER_PACK, new WebWrapper().getPID("10"));
    }
}
