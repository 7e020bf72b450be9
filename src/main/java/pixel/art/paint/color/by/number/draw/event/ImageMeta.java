package pixel.art.paint.color.by.number.draw.event;

public class ImageMeta {

    /**
     * Nothing here assigns it, so a new ImageMeta has a null label.
     */
    public String label;
}
