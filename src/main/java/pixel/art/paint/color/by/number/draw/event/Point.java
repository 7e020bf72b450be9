package pixel.art.paint.color.by.number.draw.event;

/**
 * Declares no fields or methods, so instances differ only by identity.
 */
public class Point {
}
