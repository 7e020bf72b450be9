/*
 * Carries only the ad type, so subscribers can ignore closes from the other rewarded slot.
 */
package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded ad is closed, with its ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdClosedEvent {
    public int adType;

    public RewardAdClosedEvent(int adType) {
        this.adType = adType;
    }
}
