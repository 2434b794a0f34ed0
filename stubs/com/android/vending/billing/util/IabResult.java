/*
 * Stand-in for the Play Store's in-app billing helper (IabResult), which no registry serves:
 * the outcome of one billing operation.
 */
package com.android.vending.billing.util;

public class IabResult {
    public static final int OK = 0;
    public static final int ERROR = 6;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
