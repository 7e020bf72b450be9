package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesResponseListener (5.x–6.x), with the R8 name the app
 * implements (a = onQueryPurchasesResponse).
 */
public interface PurchasesResponseListener {
    void a(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);
}
