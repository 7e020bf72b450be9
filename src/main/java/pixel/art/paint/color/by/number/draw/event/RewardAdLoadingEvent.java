package pixel.art.paint.color.by.number.draw.event;

/**
 * Asks the screens to show their loading dialog while a rewarded ad loads; nothing posts it now.
 */
public class RewardAdLoadingEvent {
}
