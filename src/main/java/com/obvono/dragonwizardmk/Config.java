package com.obvono.dragonwizardmk;

public class Config {
    public static final String serverURL = "game-server.example";

    // The device id used when the phone reports none.
    public static final String UUID = "00000000-0000-0000-0000-000000000000";

    // Placeholder for the store's public key of this app, in its Base64 form.
    public static String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAplaceholder";

    public static final int RC_REQUEST = 10001;

    // Rows of three: item code, product id, "managed" or not. The first row holds the
    // product-id prefix that items missing from the table fall back to.
    public static final String[] billingProduct = {
            "item", Main.BUNDLE_ID, "type",
            "1", Main.BUNDLE_ID + ".gold_100", "unmanaged",
            "2", Main.BUNDLE_ID + ".gold_550", "unmanaged",
            "10", Main.BUNDLE_ID + ".starter_pack", "managed",
    };
}
