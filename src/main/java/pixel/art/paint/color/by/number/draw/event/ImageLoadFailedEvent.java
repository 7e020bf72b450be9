package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when the picture file to paint is missing or cannot be read.
 */
public class ImageLoadFailedEvent {
}
