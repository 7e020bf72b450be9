/*
 * Receives BillingManager's purchase outcomes: qualifying purchases, cancellation, or another
 * response code.
 */
package pixel.art.paint.color.by.number.draw.refresh;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void onPurchased(List<Purchase> purchases);
    void onUserCancelled();
    void onError(int responseCode);
}
