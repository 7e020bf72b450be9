/*
 * Runs a subscription paywall with three plans (month, six-month, year): it shows their store
 * prices, lets the user pick one and start a purchase, and offers a restore action. initViews
 * wires the buttons and starts a product query whose result fills mSkuList and the price labels
 * through updatePrice. handlerPay reuses mSkuList, or queries again behind a loading dialog, and
 * then launches the billing flow for the plan held in mCurrentSku. Results come back over
 * EventBus: a PurchaseEvent opens a success dialog, and a StatusEvent closes the loading dialog
 * and applies a synced subscription status. The static showPay decides when the screen is opened
 * at all.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pixplicity.sharp.LogUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.refresh.BillingManager;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseEvent;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseReporter;
import pixel.art.paint.color.by.number.draw.refresh.StatusEvent;
import pixel.art.paint.color.by.number.draw.refresh.SubscriptionRefreshEvent;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.ToastManager;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mCloseView;
    private ImageView mRestoreView;
    private TextView mPayView;
    private AutofitTextView mPrice1View;
    private AutofitTextView mPrice2View;
    private AutofitTextView mPrice3View;
    private TextView mPrice2Discount;
    private TextView mPrice3Discount;
    private CardView mPrice1;
    private CardView mPrice2;
    private CardView mPrice3;
    /**
     * The SUB_SKU_* values are what mCurrentSku holds, and each pairs with one SKU_* product name:
     * month with card 1, year with card 2, six-month with card 3.
     */
    private final int SUB_SKU_MONTH = 0;
    private final int SUB_SKU_YEAR = 1;
    private final int SUB_SKU_6_MONTH = 2;
    /**
     * Set to SUB_SKU_YEAR by initViews and changed only by the three card click listeners.
     */
    private int mCurrentSku;
    /**
     * Holds the single loading dialog; showLoadingDlg replaces it, and the query callbacks and the
     * StatusEvent handler dismiss it.
     */
    private ProgressDialog mDialog;
    private final String SKU_MONTH = "lite_coloring_month";
    private final String SKU_YEAR = "lite_coloring_year";
    private final String SKU_6_MONTH = "lite_coloring_6_month";
    /**
     * Starts empty and is replaced only by a non-empty list from a querySkuDetails callback;
     * handlerPay treats an empty list as the cue to query again.
     */
    private List<ProductDetails> mSkuList = new ArrayList<>();
    private AutofitTextView mTerms1View;
    private AutofitTextView mTerms2View;

    /**
     * Launches billing for the selected plan: the loop passes on the first product whose b()
     * equals the name paired with mCurrentSku, and the break keeps it to at most one launch. If no
     * entry matches, the loop ends without launching anything.
     */
    private void handlerPay() {
        if (mSkuList != null && !mSkuList.isEmpty()) {
            // Refreshes the price labels from the cached list before the purchase sheet opens.
            updatePrice();
            for (ProductDetails sku : mSkuList) {
                LogUtil.i("devlog", "launchBillingFlow== " + sku.b());
                if (mCurrentSku == SUB_SKU_MONTH && sku.b().equals(SKU_MONTH)) {
                    BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                    break;
                } else if (mCurrentSku == SUB_SKU_YEAR && sku.b().equals(SKU_YEAR)) {
                    BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                    break;
                } else if (mCurrentSku == SUB_SKU_6_MONTH && sku.b().equals(SKU_6_MONTH)) {
                    BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                    break;
                }
            }
        } else {
            // With nothing cached, the loading dialog covers the wait; it cannot be cancelled, so
            // this callback is what removes it.
            showLoadingDlg();
            BillingManager.getInstance().querySkuDetails("subs", new ProductDetailsResponseListener() {
                @Override
                public void a(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
                    // Errors from dismissing are swallowed so the callback still goes on to launch
                    // or to toast.
                    try {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    // The list is cached only when b() is 0 and the list is non-empty; any other
                    // outcome shows the connection_failed toast and leaves mSkuList empty for the
                    // next tap.
                    if (billingResult.b() == 0 && list != null && !list.isEmpty()) {
                        mSkuList = list;
                        for (ProductDetails sku : list) {
                            if (mCurrentSku == SUB_SKU_MONTH && sku.b().equals(SKU_MONTH)) {
                                BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                                break;
                            } else if (mCurrentSku == SUB_SKU_YEAR && sku.b().equals(SKU_YEAR)) {
                                BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                                break;
                            } else if (mCurrentSku == SUB_SKU_6_MONTH && sku.b().equals(SKU_6_MONTH)) {
                                BillingManager.getInstance().launchBillingFlow2(PayActivity.this, sku);
                                break;
                            }
                        }
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.connection_failed), 700);
                    }
                }
            }, SKU_MONTH, SKU_YEAR, SKU_6_MONTH);
        }
    }

    /**
     * Runs only when AdTimeChecker reports that one minute has elapsed under
     * key_sub_restore_duration; otherwise it shows the pay_restore_tip toast. It then starts two
     * independent queries, with no ordering between their callbacks.
     */
    private void handlerRestore() {
        if (AdTimeChecker.isMinutesElapsed(1, "key_sub_restore_duration")) {
            showLoadingDlg();
            QueryPurchasesParams dismissAdsParam =
                    QueryPurchasesParams.a().b("subs").a();
            // acknowledge any subscription purchase that is not acknowledged yet
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void a(BillingResult responseCode, List<Purchase> purchasesList) {
                    if (purchasesList != null && purchasesList.size() > 0) {
                        for (Purchase purchase : purchasesList) {
                            // The acknowledge listener has an empty body, so neither outcome is
                            // shown to the user or fed back into the restore result.
                            if (!purchase.f()) {
                                BillingManager.getInstance().acknowledgePurchase2(purchase, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                    }
                                });
                            }
                        }
                    }

                }
            };
            BillingManager.getInstance().queryPurchases(dismissAdsParam, listener);
            // The history query decides what the user sees: records go to PurchaseReporter, while
            // a non-zero b(), a null list or an empty list closes the dialog and shows the failure
            // toast.
            BillingManager.getInstance().queryPurchaseHistory("subs", new PurchaseHistoryResponseListener() {
                @Override
                public void a(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    if (billingResult.b() == 0 && list != null && !list.isEmpty()) {
                        // On this path the loading dialog is left open here; the StatusEvent
                        // handler is what dismisses it.
                        new PurchaseReporter(App.getAppContext(), "https://orders.paintapp.example/color/web/servlet/OrderServlet").checkPurchases(list);
                    } else {
                        try {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.pay_restore_fail_tip), 1500);
                    }
                }
            });
        } else {
            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.pay_restore_tip), 1500);
        }
    }

    /**
     * Must run after setContentView, since every view is looked up from the inflated layout.
     */
    private void initViews() {
        mCloseView = findViewById(R.id.close);
        // For non-subscribers, the pending full-screen ad is shown only when showFullAdOnOpen
        // returns true. Any Throwable is caught, so the screen still finishes.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!App.getInstance().isSubscribed()) {
                        if (FullAdManager.getInstance().showFullAdOnOpen(PayActivity.this)) {
                            FullAdManager.getInstance().showPendingFullAd(PayActivity.this);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        mRestoreView = findViewById(R.id.restore);
        mRestoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerRestore();
            }
        });

        mPayView = findViewById(R.id.pay);
        mPayView.setOnClickListener(this);

        mPrice1View = findViewById(R.id.price_1);
        mPrice2View = findViewById(R.id.price_2);
        mPrice3View = findViewById(R.id.price_3);

        mPrice2Discount = findViewById(R.id.price_2_discount);
        mPrice3Discount = findViewById(R.id.price_3_discount);

        mPrice1 = findViewById(R.id.price_1_container);
        mPrice2 = findViewById(R.id.price_2_container);
        mPrice3 = findViewById(R.id.price_3_container);

        // Each card listener records its plan and marks only its own card as selected, which keeps
        // exactly one card selected.
        mPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSku = SUB_SKU_MONTH;
                mPrice1.setSelected(true);
                mPrice2.setSelected(false);
                mPrice3.setSelected(false);
            }
        });
        mPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSku = SUB_SKU_YEAR;
                mPrice1.setSelected(false);
                mPrice2.setSelected(true);
                mPrice3.setSelected(false);
            }
        });
        mPrice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSku = SUB_SKU_6_MONTH;
                mPrice1.setSelected(false);
                mPrice2.setSelected(false);
                mPrice3.setSelected(true);
            }
        });

        // The year plan is preselected, which matches the card 2 state set just below.
        mCurrentSku = SUB_SKU_YEAR;
        mPrice1.setSelected(false);
        mPrice2.setSelected(true);
        mPrice3.setSelected(false);

        mTerms1View = findViewById(R.id.terms_1);
        mTerms2View = findViewById(R.id.terms_2);
        mTerms1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUri(App.getAppContext(), "http://paintapp.example/privacypolicy.html");
            }
        });
        mTerms2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUri(App.getAppContext(), "http://paintapp.example/userterms.html");
            }
        });

        // Fills prices in the background. On failure the labels keep their layout text and
        // mSkuList stays empty, so handlerPay will query again.
        BillingManager.getInstance().querySkuDetails("subs", new ProductDetailsResponseListener() {
            @Override
            public void a(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
                if (billingResult.b() == 0 && list != null && !list.isEmpty()) {
                    mSkuList = list;
                    updatePrice();
                }
            }
        }, SKU_MONTH, SKU_YEAR, SKU_6_MONTH);
    }

    /**
     * Dismisses any dialog still showing before replacing the reference; otherwise the old one
     * would stay on screen with nothing left to close it.
     */
    private void showLoadingDlg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void showNotSupportDlg() {
        // autoDismiss(false) together with cancelable(false) means only the positive button closes
        // the dialog, and it also finishes the activity.
        new MaterialDialog.Builder(this).content(R.string.sub_not_support_title).positiveText(R.string.sub_not_support_content)
                .autoDismiss(false)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        PayActivity.this.finish();
                    }
                })
                .build().show();
    }

    /**
     * Opens the paywall from anywhere, using the app context; subscribers return at once, and both
     * the feature check and the billing check must pass.
     */
    public static void showPay() {
        if (App.getInstance().isSubscribed()) {
            return;
        }
        boolean isSupportSub = BillingManager.getInstance().isFeatureSupported2("subscriptions");
        boolean isPayAvailable = BillingManager.isBillingAvailable();

        if (isSupportSub && isPayAvailable) {
            // A one-time prompt: once 1440 minutes (one day) have elapsed under
            // key_show_pay_1_day, the screen opens and key_show_pay_1_day_succ is set, so this
            // branch never fires again.
            if (!App.getInstance().getBoolean("key_show_pay_1_day_succ", false)) {
                if (AdTimeChecker.isMinutesElapsed(1440, "key_show_pay_1_day")) {
                    IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                    App.getInstance().putBoolean("key_show_pay_1_day_succ", true);
                }
            }
            // Checked on every call, independently of the one-day branch: it opens the screen
            // whenever 10080 minutes (seven days) have elapsed under key_show_pay_7_day.
            if (AdTimeChecker.isMinutesElapsed(10080, "key_show_pay_7_day")) {
                IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
            }
        }
    }

    /**
     * Behaves the same as the close button: an optional full-screen ad for non-subscribers, then
     * finish.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!App.getInstance().isSubscribed()) {
                if (FullAdManager.getInstance().showFullAdOnOpen(this)) {
                    FullAdManager.getInstance().showPendingFullAd(this);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                handlerPay();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pay);
        initViews();

        // Both checks are repeated so that a device which can't buy subscriptions gets the
        // blocking dialog instead of a paywall that would fail.
        boolean isSupportSub = BillingManager.getInstance().isFeatureSupported2("subscriptions");
        boolean isPayAvailable = BillingManager.isBillingAvailable();
        LogUtil.i("devlog", " isSupportSub=" + isSupportSub + " isPayAvailable=" + isPayAvailable);

        if (App.getInstance().isSubscribed()) {
            finish();
        }
        // The dialog's positive button dismisses it and closes this screen.
        if (!isSupportSub || !isPayAvailable) {
            showNotSupportDlg();
        }

        AnalyticsHelper.trackScreen(this, "pay", "PayActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the dialog can be built directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PurchaseEvent purchaseEvent) {
        showSuccessDialog();
    }

    /**
     * Inflated with the app context and no parent, and sized by the dialog. btn_agree dismisses
     * and finishes, while an outside touch dismisses only the dialog and leaves the paywall open.
     */
    private void showSuccessDialog() {
        RelativeLayout viewContainer = (RelativeLayout) LayoutInflater.from(App.getAppContext()).inflate(R.layout.success_layout, null);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(App.getAppContext().getResources().getColor(R.color.colorPrimary));
        builder.customView(viewContainer, false);

        final MaterialDialog dialog = builder.build();
        TextView btnAgree = viewContainer.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PayActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every StatusEvent first clears the loading dialog, whatever its type, so a restore in
     * progress always ends here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // type 3 carries the synced subscription status in value
        if (event.type == 3) {
            // The sync time is stored for any type 3 event. A value other than 0 or 1 changes only
            // this timestamp and posts the refresh.
            App.getInstance().putLong("key_sync_sub_status_time", System.currentTimeMillis());
            // A value of 1 marks the user subscribed, then moves on to AboutActivity and closes
            // the paywall.
            if (event.value == 1) {
                App.getInstance().setSubscribed(true);
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.pay_restore_succ), 1500);
                IntentHelper.startActivity(this, AboutActivity.class);
                finish();
            } else if (event.value == 0) {
                App.getInstance().setSubscribed(false);
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.pay_restore_no_succ), 1500);
            }
            EventBus.getDefault().post(new SubscriptionRefreshEvent());

        } else if (event.type == 5) {
            EventBus.getDefault().post(new SubscriptionRefreshEvent());

            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.pay_restore_fail_tip), 1500);
        }
    }

    /**
     * For each product, the display price, the currency code and the micros amount are read from
     * the first entry at each nested level. A missing level or an unknown currency code throws,
     * and the catch then leaves any labels after it unset.
     */
    private void updatePrice() {
        try {
            if (mSkuList != null && !mSkuList.isEmpty()) {
                float price1 = 0.0f;
                Currency currency = null;
                for (ProductDetails skuDetails : mSkuList) {
                    String localPrice = skuDetails.d().get(0).b().a().get(0).a();
                    String currencyCode = skuDetails.d().get(0).b().a().get(0).c();
                    long priceAmountMicros = skuDetails.d().get(0).b().a().get(0).b();
                    if (skuDetails.b().equals(SKU_MONTH) && !TextUtils.isEmpty(localPrice)) {
                        mPrice1View.setText(localPrice);
                        currency = Currency.getInstance(currencyCode);
                        // Dividing by 10000 and then by 100 turns micros into whole units; for
                        // example 4990000 becomes 4.99.
                        price1 = priceAmountMicros * 1.0f / 10000.0f / 100.0f;
                        LogUtil.i("devlog", " price1==" + price1 + " price1 * 12==" + price1 * 12 + " " + localPrice + " skuDetails.getPriceAmountMicros()=" + priceAmountMicros);
                    } else if (skuDetails.b().equals(SKU_YEAR) && !TextUtils.isEmpty(localPrice)) {
                        mPrice2View.setText(localPrice);
                    } else if (skuDetails.b().equals(SKU_6_MONTH) && !TextUtils.isEmpty(localPrice)) {
                        mPrice3View.setText(localPrice);
                    }
                }
                // show the undiscounted price of the longer plans, based on the monthly price
                if (price1 != 0 && currency != null && currency.getSymbol() != null) {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma, and the symbol from getSymbol also depends on that locale.
                    mPrice2Discount.setText(currency.getSymbol() + String.format("%.2f", price1 * 12 * 1.0f));
                    // The strike-through flag is ORed into the existing paint flags, so repeated
                    // calls keep it set without clearing other flags.
                    mPrice2Discount.getPaint().setFlags(mPrice2Discount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mPrice3Discount.setText(currency.getSymbol() + String.format("%.2f", price1 * 6 * 1.0f));
                    mPrice3Discount.getPaint().setFlags(mPrice3Discount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
