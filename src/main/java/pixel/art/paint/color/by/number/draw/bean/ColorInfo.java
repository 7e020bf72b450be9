/*
 * Serializable holder for one numbered color: its color string, two counts and its RegionInfo
 * entries.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.List;

public class ColorInfo implements Serializable {
    public int number;
    public String color;
    public int totalCount;
    public int finishedCount;
    public List<RegionInfo> regions;
}
