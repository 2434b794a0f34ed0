/*
 * Stand-in for the outside library's com.feelingk.iap.Base64, which no registry serves:
 * only the members that this app calls, handing on to the JDK's Base64.
 */
package com.feelingk.iap;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static String encodeString(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String base64) {
        return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
