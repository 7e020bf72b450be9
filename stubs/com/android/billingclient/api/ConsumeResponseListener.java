package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Stand-in for Play Billing's ConsumeResponseListener (5.x–6.x).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
