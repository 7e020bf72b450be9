package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams (5.x–6.x), with the R8 names the app calls
 * (b = newBuilder; Builder: b = setPurchaseToken, a = build).
 */
public final class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * newBuilder.
     */
    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        /**
         * setPurchaseToken.
         */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * build.
         */
        public AcknowledgePurchaseParams a() {
            // No check here; the library's build throws IllegalArgumentException when no purchase
            // token was set.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
