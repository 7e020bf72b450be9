/*
 * A plain event with two public fields set once by its constructor; subscribers tell the two
 * rewarded ad sources apart by adType.
 */
package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded ad fails to load, with the error code and the ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdLoadFailedEvent {
    /**
     * The -1 default for errorCode never survives, because the only constructor overwrites it.
     */
    public int errorCode=-1, adType;

    public RewardAdLoadFailedEvent(int errorCode, int adType) {
        this.errorCode = errorCode;
        this.adType = adType;
    }
}
