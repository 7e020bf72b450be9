package pixel.art.paint.color.by.number.draw.ad;

/**
 * Posted by AppOpenManager when its app-open ad is gone, whether it was dismissed or failed to
 * show. The splash screens finish on it.
 */
public class OpenAdClosedEvent {
}
