package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (5.x–6.x), with the R8 names the app calls
 * (b = getProducts, c = getPurchaseState, d = getPurchaseToken, f = isAcknowledged). Only a
 * test's call of {@link BillingClient#recordPurchase(String)} makes one.
 */
public class Purchase {
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private boolean acknowledged = false;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    /**
     * getProducts.
     */
    public List<String> b() {
        return Collections.singletonList(productId);
    }

    /**
     * getPurchaseState: always 1 (PURCHASED).
     */
    public int c() {
        return 1;
    }

    /**
     * getPurchaseToken.
     */
    public String d() {
        return purchaseToken;
    }

    /**
     * isAcknowledged.
     */
    public boolean f() {
        return acknowledged;
    }

    String getProductType() {
        return productType;
    }

    /**
     * Changes this object in place; a library Purchase keeps the state it was read with, so
     * acknowledgement shows only after a new query.
     */
    void acknowledge() {
        acknowledged = true;
    }
}
