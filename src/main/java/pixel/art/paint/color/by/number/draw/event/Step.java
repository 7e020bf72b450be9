package pixel.art.paint.color.by.number.draw.event;

/**
 * A mutable int holder; any int is kept as given, including negatives.
 */
public class Step {
    public int value;

    public Step(int value) {
        this.value = value;
    }
}
