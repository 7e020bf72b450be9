package pixel.art.paint.color.by.number.draw.bean;

/**
 * A banner slide: tag is its image URL, key the page name, task runs on a tap, and placeholderRes
 * is the drawable shown until the image loads. As an int, the delay is capped near 24.8 days.
 */
public class ScheduledTask {
    public String tag;
    public int delayMillis;
    public String key;
    public Runnable task;
    public int placeholderRes;
}
