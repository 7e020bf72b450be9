package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsParams (5.x–6.x), with the R8 names the app calls
 * (a = newBuilder; Builder: b = setProductList, a = build; Product: a = newBuilder; its Builder:
 * b = setProductId, c = setProductType, a = build).
 */
public final class QueryProductDetailsParams {
    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    List<Product> getProductList() {
        return productList;
    }

    /**
     * newBuilder.
     */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList;

        private Builder() {
        }

        /**
         * setProductList.
         */
        public Builder b(List<Product> productList) {
            // Keeps any list, even null or empty, unchecked; Play Billing throws
            // IllegalArgumentException for an empty product list.
            this.productList = productList;
            return this;
        }

        /**
         * build.
         */
        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        String getProductId() {
            return productId;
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
            private String productId;
            private String productType;

            private Builder() {
            }

            /**
             * setProductId.
             */
            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * setProductType.
             */
            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * build.
             */
            public Product a() {
                // Builds even with a null product id or type; Play Billing throws
                // IllegalArgumentException then.
                return new Product(productId, productType);
            }
        }
    }
}
