/*
 * Empty EventBus marker posted by BillingManager after each successful purchase.
 */
package pixel.art.paint.color.by.number.draw.refresh;

public class PurchaseEvent {
}
