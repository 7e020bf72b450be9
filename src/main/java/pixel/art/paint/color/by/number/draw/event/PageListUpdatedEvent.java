package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when the page lists have been filled anew (local, cached or from the server).
 */
public class PageListUpdatedEvent {
}
