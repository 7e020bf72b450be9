package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted after a picture's progress has been reset, so the completed list reloads.
 */
public class ProgressResetEvent {
}
