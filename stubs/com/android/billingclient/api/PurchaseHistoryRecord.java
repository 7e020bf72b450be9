package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchaseHistoryRecord (5.x–6.x), with the R8 names the app calls
 * (b = getProducts, c = getPurchaseToken).
 */
public class PurchaseHistoryRecord {
    private final List<String> products;
    private final String purchaseToken;

    /**
     * Takes products and token directly, where Play Billing's constructor reads them from purchase
     * JSON and a signature.
     */
    PurchaseHistoryRecord(List<String> products, String purchaseToken) {
        this.products = products;
        this.purchaseToken = purchaseToken;
    }

    /**
     * getProducts.
     */
    public List<String> b() {
        return products;
    }

    /**
     * getPurchaseToken.
     */
    public String c() {
        return purchaseToken;
    }
}
