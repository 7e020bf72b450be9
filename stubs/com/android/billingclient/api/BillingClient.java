package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient (5.x–6.x), with the R8 names the app calls
 * (b = isFeatureSupported, g = queryPurchasesAsync; Builder: b = enablePendingPurchases,
 * a = build). It answers as the store does for a user who has paid nothing: it connects, answers
 * product details from the catalogue kept beside it (catalogue.json: the subscriptions, their
 * prices and currency), ends every purchase flow with USER_CANCELED, and has no purchases and no
 * history. Only a test's call of {@link #recordPurchase(String)} adds an owned purchase, which the
 * flow for that product, the purchase query and the history query then answer with. Every
 * listener runs on the main thread.
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases recorded by tests, shared by every client as the store's account is. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static JSONArray catalogue;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the library keeps it to bind to the Play Store service.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * For tests only: records that the user bought productId (a catalogue product), and returns
     * the purchase (purchased, not yet acknowledged).
     */
    public static Purchase recordPurchase(String productId) {
        JSONObject product = findProduct(productId);
        if (product == null) {
            throw new IllegalArgumentException("not in the catalogue: " + productId);
        }
        Purchase purchase = new Purchase(productId, product.optString("productType"), UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    /**
     * Always OK and never a disconnect here; the library reports errors such as
     * BILLING_UNAVAILABLE and calls onBillingServiceDisconnected when the Play Store service goes
     * away.
     */
    public void startConnection(@NonNull final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    /**
     * isFeatureSupported: subscriptions are.
     */
    public BillingResult b(String feature) {
        if ("subscriptions".equals(feature)) {
            return new BillingResult(OK, "");
        }
        // Every feature but subscriptions answers FEATURE_NOT_SUPPORTED here, where the library
        // answers OK for each feature the installed Play Store has.
        return new BillingResult(FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.getProductList()) {
            JSONObject product = findProduct(asked.getProductId());
            if (product != null && product.optString("productType").equals(asked.getProductType())) {
                found.add(toProductDetails(product));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(OK, ""), found);
            }
        });
    }

    /**
     * Shows nothing. The flow ends with the purchase a test recorded for the product, or else
     * with USER_CANCELED.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().b();
        Purchase bought = null;
        for (Purchase purchase : owned) {
            if (purchase.b().contains(productId)) {
                bought = purchase;
            }
        }
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled."), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(OK, ""), purchases);
                }
            }
        });
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        if (purchase != null) {
            // Marks the recorded Purchase object itself, so one already handed out reads as
            // acknowledged at once; see Purchase.
            purchase.acknowledge();
        }
        final BillingResult result = purchase != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /**
     * Removes the owned purchase with the token.
     */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        Purchase purchase = findOwned(token);
        final BillingResult result = purchase != null && owned.remove(purchase) ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    /**
     * queryPurchasesAsync: the owned purchases of the product type.
     */
    public void g(@NonNull QueryPurchasesParams params, @NonNull final PurchasesResponseListener listener) {
        final List<Purchase> purchases = ownedOfType(params.getProductType());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(OK, ""), purchases);
            }
        });
    }

    /**
     * The most recent purchase of each product of the type; here, the owned ones.
     */
    public void queryPurchaseHistoryAsync(@NonNull QueryPurchaseHistoryParams params, @NonNull final PurchaseHistoryResponseListener listener) {
        // Purchases removed by consumeAsync drop out of this history; the library's history still
        // lists consumed purchases.
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedOfType(params.getProductType())) {
            records.add(new PurchaseHistoryRecord(purchase.b(), purchase.d()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(OK, ""), records);
            }
        });
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.d().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static List<Purchase> ownedOfType(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getProductType().equals(productType)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    /**
     * The catalogue entry of productId, or null; the catalogue is read once from catalogue.json
     * beside this class.
     */
    private static JSONObject findProduct(String productId) {
        try {
            if (catalogue == null) {
                InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
                if (in == null) {
                    throw new IllegalStateException("catalogue.json is not on the class path");
                }
                try (Scanner scanner = new Scanner(in, "UTF-8")) {
                    catalogue = new JSONArray(scanner.useDelimiter("\\A").next());
                }
            }
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (product.getString("productId").equals(productId)) {
                    return product;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    /**
     * A subscription with one offer of one pricing phase.
     */
    private static ProductDetails toProductDetails(JSONObject product) {
        String productId = product.optString("productId");
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(product.optString("formattedPrice"),
                product.optLong("priceAmountMicros"), product.optString("priceCurrencyCode"));
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(productId + ":base",
                new ProductDetails.PricingPhases(Collections.singletonList(phase)));
        return new ProductDetails(productId, Collections.singletonList(offer));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * enablePendingPurchases: the stand-in makes no pending purchases.
         */
        public Builder b() {
            return this;
        }

        /**
         * build.
         */
        public BillingClient a() {
            // No checks here; the library's build throws IllegalArgumentException when no listener
            // was set or pending purchases were not enabled.
            return new BillingClient(listener);
        }
    }
}
