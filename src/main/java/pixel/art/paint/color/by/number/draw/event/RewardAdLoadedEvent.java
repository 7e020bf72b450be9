/*
 * Carries the ad type, so a subscriber can tell which rewarded slot became ready.
 */
package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded ad has loaded, with its ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdLoadedEvent {
    public int adType;

    public RewardAdLoadedEvent(int adType) {
        this.adType = adType;
    }
}
