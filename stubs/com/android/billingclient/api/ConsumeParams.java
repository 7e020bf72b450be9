package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeParams (5.x–6.x), with the R8 names the app calls
 * (a = newBuilder; Builder: b = setPurchaseToken, a = build).
 */
public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * newBuilder.
     */
    public static Builder a() {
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
        public ConsumeParams a() {
            // No check here; the library's build throws IllegalArgumentException when no purchase
            // token was set.
            return new ConsumeParams(purchaseToken);
        }
    }
}
