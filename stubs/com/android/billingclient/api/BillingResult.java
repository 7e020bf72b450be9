package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (5.x–6.x), with the R8 names the app calls
 * (a = getDebugMessage, b = getResponseCode).
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /**
     * getDebugMessage.
     */
    public String a() {
        return debugMessage;
    }

    /**
     * getResponseCode: 0 OK, 1 USER_CANCELED, ...
     */
    public int b() {
        return responseCode;
    }
}
