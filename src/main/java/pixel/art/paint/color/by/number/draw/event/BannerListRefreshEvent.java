package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted after a new page list from the server, so the banner list is requested again.
 */
public class BannerListRefreshEvent {
}
