/*
 * Empty class with no fields or methods, so it has no behavior.
 */
package pixel.art.paint.color.by.number.draw.ad;

public class Placeholder {
}
