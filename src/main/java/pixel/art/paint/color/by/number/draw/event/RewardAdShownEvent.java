/*
 * Carries the ad type, so subscribers can tell which rewarded slot went on screen.
 */
package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded ad is shown, with its ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdShownEvent {
    public int adType;

    public RewardAdShownEvent(int adType) {
        this.adType = adType;
    }
}
