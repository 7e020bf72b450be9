package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (5.x–6.x).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
