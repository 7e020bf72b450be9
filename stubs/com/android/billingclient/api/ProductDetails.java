package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetails (5.x–6.x) of a subscription, with the R8 names the
 * app calls (b = getProductId, d = getSubscriptionOfferDetails). The stand-in BillingClient makes
 * them from its catalogue.
 */
public class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /**
     * getProductId.
     */
    public String b() {
        return productId;
    }

    /**
     * getSubscriptionOfferDetails.
     */
    public List<SubscriptionOfferDetails> d() {
        // Never null here, as every product made here is a subscription; the library returns null
        // for one-time products.
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        /**
         * getOfferToken.
         */
        public String a() {
            return offerToken;
        }

        /**
         * getPricingPhases.
         */
        public PricingPhases b() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        /**
         * getPricingPhaseList.
         */
        public List<PricingPhase> a() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * getFormattedPrice.
         */
        public String a() {
            return formattedPrice;
        }

        /**
         * getPriceAmountMicros.
         */
        public long b() {
            return priceAmountMicros;
        }

        /**
         * getPriceCurrencyCode.
         */
        public String c() {
            return priceCurrencyCode;
        }
    }
}
