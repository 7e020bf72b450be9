package pixel.art.paint.color.by.number.draw.event;

/**
 * Asks the painting screen to show the countdown that offers tips for an ad.
 */
public class ShowCountDownEvent {
}
