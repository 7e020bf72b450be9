package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener (5.x–6.x).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
