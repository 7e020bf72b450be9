package pixel.art.paint.color.by.number.draw.event;

/**
 * Posted when a picture's progress thumbnail is saved anew or removed, so the lists rebind.
 */
public class ThumbnailChangedEvent {

    /**
     * Name of the picture whose thumbnail changed; the posters set it, no subscriber reads it.
     */
    public String imageName;
}
