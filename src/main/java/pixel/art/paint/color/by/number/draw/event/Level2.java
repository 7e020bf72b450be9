package pixel.art.paint.color.by.number.draw.event;

/**
 * A mutable int holder; any int is kept as given, including negatives.
 */
public class Level2 {
    public int value;

    public Level2(int value) {
        this.value = value;
    }
}
