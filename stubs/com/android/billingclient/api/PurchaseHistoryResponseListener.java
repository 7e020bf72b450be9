package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchaseHistoryResponseListener (5.x–6.x), with the R8 name the app
 * implements (a = onPurchaseHistoryResponse).
 */
public interface PurchaseHistoryResponseListener {
    void a(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
