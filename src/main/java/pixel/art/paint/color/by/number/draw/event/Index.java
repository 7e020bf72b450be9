package pixel.art.paint.color.by.number.draw.event;

/**
 * A mutable int holder; any int is kept as given, including negatives.
 */
public class Index {
    public int value;

    public Index(int value) {
        this.value = value;
    }
}
