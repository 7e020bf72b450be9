package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchaseHistoryParams (5.x–6.x), with the real names (only
 * BillingManager's purchase-history query uses it).
 */
public final class QueryPurchaseHistoryParams {
    private final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            // Builds with a null product type too; Play Billing's build throws
            // IllegalArgumentException then.
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
