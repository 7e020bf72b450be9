/*
 * Wraps the Play Billing client in a lazily created singleton whose private constructor builds the
 * client, starts a connection and registers for EventBus events. Purchase updates pass through a
 * filter that sends only purchases whose c() returns 1 to the PurchaseListener, which marks the
 * app subscribed, adds tips and posts refresh events; the same updates are acknowledged when f()
 * is false and handed to PurchaseReporter. The client and the connected flag are static and shared
 * by every call. StatusEvents from the reporter then set the stored subscription state.
 */
package pixel.art.paint.color.by.number.draw.refresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.AppVersionUtils;

public class BillingManager {
    private static final String TAG = "pixel.art.paint.color.by.number.draw.f.a";
    private static BillingManager instance = null;
    /**
     * Static, so every caller uses the client built by initBilling; while it is null every public
     * method throws IllegalArgumentException.
     */
    private static BillingClient billingClient;

    /**
     * Written only by the connection listener: true after a setup result whose b() is 0, false on
     * disconnect.
     */
    private static boolean connected;

    private static Intent createBindIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one client and
     * make one EventBus registration.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public static boolean isBillingAvailable() {
        final List<ResolveInfo> list = App.getInstance().getPackageManager().queryIntentServices(createBindIntent(), 0);
        // True when at least one installed service answers the bind intent; it never touches
        // billingClient.
        return list != null && list.size() > 0;
    }

    private BillingManager() {
        initBilling(App.getInstance().getApplicationContext(), new PurchaseListener() {

            @Override
            public void onPurchased(List<Purchase> purchases) {
                com.pixplicity.sharp.LogUtil.i("pixdev", "onPaySuccess purchases" + purchases.size());
                // State is updated before the events are posted, so PurchaseEvent and
                // SubscriptionRefreshEvent subscribers already see the subscription, the 15 added
                // tips and the recorded time.
                App.getInstance().setSubscribed( true);

                PageManager.getInstance().addTipsCount(15);

                AdTimeChecker.recordTime("key_sub_tips_time");

                EventBus.getDefault().post(new PurchaseEvent());
                EventBus.getDefault().post(new SubscriptionRefreshEvent());
            }


            @Override
            public void onUserCancelled() {
                com.pixplicity.sharp.LogUtil.i("pixdev", "onPay onUserCancel");
            }

            @Override
            public void onError(int responseCode) {
                com.pixplicity.sharp.LogUtil.i("pixdev", "onPay responseCode  ==" + responseCode);
                // The event name joins response code and app version, e.g. code 6 with version V
                // gives sub_error_code_6_V; a tracking exception is swallowed so it cannot break
                // the callback.
                try {
                    AnalyticsHelper.trackClick(App.getAppContext(), "sub_error_code_" + responseCode + "_" + AppVersionUtils.getVersion(App.getAppContext()));
                } catch (Exception exp) {
                }
            }

        });

        // Lets onMessageEvent receive StatusEvents; nothing here unregisters the singleton.
        EventBus.getDefault().register(this);
    }
    
    public void acknowledgePurchase2(@NonNull Purchase purchase, AcknowledgePurchaseResponseListener acknowledgePurchaseListener) {
        if (null == billingClient)
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!" );
        // startConnection reports its result later through the listener, so the acknowledge below
        // runs with whatever state the client has now; the other calls reconnect the same way.
        if (!connected) connectBilling();

        // Only purchases with c() equal to 1 and f() false reach the client; anything else returns
        // without calling the listener.
        if (purchase.c() == 1) {
            if (!purchase.f()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.b().b(purchase.d()).a();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseListener);
            }
        }
    }

    public void connectBilling() {
        if (null == billingClient) throw new IllegalArgumentException("Please call init(); first!");
        // Each call registers a fresh listener; a setup result whose b() is not 0 leaves connected
        // unchanged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    connected = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    public void initBilling(Context ctx, @NonNull PurchaseListener mlistener) {
        billingClient = BillingClient.newBuilder(ctx)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                        com.pixplicity.sharp.LogUtil.d(TAG, "onPurchasesUpdated: ");
                        // Outcome by b(): 0 with a list handles purchases, 1 goes to
                        // onUserCancelled, and any other value, or 0 with a null list, goes to
                        // onError with that code.
                        if (billingResult.b() == 0 && list != null) {
                            // onPurchased gets only entries whose c() is 1 and is skipped when
                            // none qualify; a list of three with one qualifying gives a list of
                            // one.
                            List<Purchase> purchased = new ArrayList<>();
                            for (Purchase purchase : list) {
                                if (purchase != null && purchase.c() == 1) {
                                    purchased.add(purchase);
                                }
                            }
                            if (!purchased.isEmpty()) {
                                mlistener.onPurchased(purchased);
                            }
                            // Acknowledgement is requested per qualifying purchase whose f() is
                            // false; its result is only logged.
                            for (Purchase purchase : list) {
                                if (purchase.c() == 1) {
                                    com.pixplicity.sharp.LogUtil.i("pixdev", " purchase =" + purchase.b());
                                    if (!purchase.f()) {
                                        acknowledgePurchase2(purchase, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                                                com.pixplicity.sharp.LogUtil.i(TAG, "onAcknowledgePurchaseResponse ==: " + result.b() + "  getDebugMessage==" + result.a());
                                            }
                                        });
                                    }
                                }
                            }
                            // The full unfiltered list is reported with opt "add" on a thread
                            // started by reportPurchases.
                            PurchaseReporter purchaseReporter = new PurchaseReporter(App.getAppContext(), "https://billing.example/color/com/example/web/servlet/OrderServletLite");
                            purchaseReporter.reportPurchases(list, "add");
                        } else if (billingResult.b() == 1) {
                            mlistener.onUserCancelled();

                        } else {
                            mlistener.onError(billingResult.b());
                        }
                    }
                }).b().a();
        connectBilling();
    }

    /**
     * True only when billingClient.b(feature) yields a result whose b() is 0; otherwise a() is
     * logged and false returned.
     */
    public boolean isFeatureSupported2(String feature ) {
        if (null == billingClient)
            throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!" );
        if (!connected) connectBilling();

        BillingResult result = billingClient.b(feature );
        if (result.b() == 0) {
            return true;
        } else {
            com.pixplicity.sharp.LogUtil.i(TAG, "isFeatureSupported: isFeatureSupported = false , errorMsg : " + result.a());
            return false;
        }
    }

    public BillingResult launchBillingFlow2(Activity activity, @NonNull ProductDetails skuDetails) {
        if (null == billingClient)
            throw new IllegalArgumentException("launchBillingFlow(); error . Please call init(); first!");
        if (!connected) connectBilling();
        // The offer token comes from the first element of skuDetails.d(); an empty list throws
        // IndexOutOfBoundsException.
        String offerToken = skuDetails.d().get(0).a();
        ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.a()
                .setProductDetails(skuDetails)
                .b(offerToken)
                .a());
        BillingFlowParams flowParams = BillingFlowParams.a()
                .b(params)
                .a();

        // The returned result covers only the launch; the purchase itself arrives later in
        // onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity ,flowParams);
    }

    public void consumePurchase(String purchaseToken, ConsumeResponseListener consumeResponseListener) {
       if (null == billingClient) throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");

        ArrayList<Purchase> objects = new ArrayList<Purchase>();
        if (!connected) connectBilling();
        ConsumeParams consumeParams =
                ConsumeParams.a()
                        .b(purchaseToken)
                        .a();

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Queries the purchase history of the product type (restore and the background sync).
     */
    public void queryPurchaseHistory(String productType, PurchaseHistoryResponseListener listener) {
        if (null == billingClient)
            throw new IllegalArgumentException("queryPurchaseHistory(); error . Please call init(); first!");
        if (!connected) connectBilling();

        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), listener);
    }

    /**
     * Unlike the other calls, this does not reconnect when connected is false; params and listener
     * go straight to billingClient.g.
     */
    public List<Purchase> queryPurchases(QueryPurchasesParams params, PurchasesResponseListener queryPurchasesListener) {
        if (null == billingClient)
            throw  new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        List<Purchase> result = null;

        billingClient.g(params, queryPurchasesListener);

        return result;
    }

    public void querySkuDetails(String skuType, ProductDetailsResponseListener listener, @NonNull String... skuLists) {
        if (null == billingClient)
            throw  new IllegalArgumentException("querySkuDetailsAsync(); error . Please call init(); first!");
        if (!connected) connectBilling();

        // Each id goes to b() and skuType to c() of a fresh builder; if building throws, the trace
        // is printed and that id is left out, so the query may cover fewer products than given.
        List<String> skuList = Arrays.asList(skuLists);

        ArrayList<QueryProductDetailsParams.Product> skuDetailList = new ArrayList<QueryProductDetailsParams.Product>();
        for (int i = 0, j = (skuList.size()); i < j; i++) {
            try {
                skuDetailList.add(QueryProductDetailsParams.Product.a().b(skuList.get(i)).c(skuType).a());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(skuDetailList)
                .a();

        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * Runs on the main thread although PurchaseReporter posts from its own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        // Type 3 arrives when the server confirmed a status: the sync time is stored, value 1 sets
        // subscribed, 0 clears it, other values leave it. Type 5 arrives otherwise and only
        // triggers a refresh.
        if (event.type == 3) {

            App.getInstance().putLong("key_sync_sub_status_time", System.currentTimeMillis());
            if (event.value == 1) {
                App.getInstance().setSubscribed(true);
            } else if (event.value == 0) {
                App.getInstance().setSubscribed(false);
            }
            EventBus.getDefault().post(new SubscriptionRefreshEvent());
        } else if (event.type == 5) {
            EventBus.getDefault().post(new SubscriptionRefreshEvent());
        }
    }
}
