package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded interstitial ad records an impression.
 */
public class RewardedInterstitialImpressionEvent {
}
