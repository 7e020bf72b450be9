/*
 * Plain pairing of a name with a graphics path.
 */
package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;

public class RegionPath {
    public String name;
    public Path path;
}
