package pixel.art.paint.color.by.number.draw.bean;

/**
 * Runnable with a tag, a key and a delay; as an int, the delay is capped near 24.8 days.
 */
public class ScheduledTask {
    public String tag;
    public int delayMillis;
    public String key;
    public Runnable task;
}
