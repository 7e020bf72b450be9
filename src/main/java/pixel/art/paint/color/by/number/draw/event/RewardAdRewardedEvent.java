/*
 * Carries the ad type, so the subscriber granting the reward knows which slot earned it.
 */
package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when the user earns the reward of a rewarded ad, with its ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdRewardedEvent {
    public int adType;

    public RewardAdRewardedEvent(int adType) {
        this.adType = adType;
    }
}
