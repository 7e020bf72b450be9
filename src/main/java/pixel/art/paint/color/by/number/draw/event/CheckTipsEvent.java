package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted every 15 s while painting, so the screen refreshes its tips count.
 */
public class CheckTipsEvent {
}
