package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a rewarded ad fails to load, with the error code and the ad type (5 AdMob, 6 TradPlus).
 */
public class RewardAdLoadFailedEvent {
    /**
     * The -1 default for row never survives, because the only constructor overwrites it.
     */
    public int row=-1, column;

    public RewardAdLoadFailedEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
