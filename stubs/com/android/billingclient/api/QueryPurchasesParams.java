package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchasesParams (5.x–6.x), with the R8 names the app calls
 * (a = newBuilder; Builder: b = setProductType, a = build).
 */
public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    String getProductType() {
        return productType;
    }

    /**
     * newBuilder.
     */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        /**
         * setProductType.
         */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * build.
         */
        public QueryPurchasesParams a() {
            // Builds with a null product type too; Play Billing's build throws
            // IllegalArgumentException then.
            return new QueryPurchasesParams(productType);
        }
    }
}
