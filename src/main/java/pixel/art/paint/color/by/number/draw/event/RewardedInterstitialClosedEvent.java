package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded interstitial ad is dismissed.
 */
public class RewardedInterstitialClosedEvent {
}
