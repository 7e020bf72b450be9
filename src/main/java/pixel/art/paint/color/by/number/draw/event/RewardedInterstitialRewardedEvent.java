package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when the user earns the reward of a rewarded interstitial ad.
 */
public class RewardedInterstitialRewardedEvent {
}
