package pixel.art.paint.color.by.number.draw.event;

/**
 * Nothing posts it; RegionAnimView subscribes to it, so its EventBus registration finds a subscriber.
 */
public class RegionAnimEvent {
}
