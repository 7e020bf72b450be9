package pixel.art.paint.color.by.number.draw.event;

/**
 * A mutable int holder; any int is kept as given, including negatives.
 */
public class Count {
    public int value;

    public Count(int value) {
        this.value = value;
    }
}
