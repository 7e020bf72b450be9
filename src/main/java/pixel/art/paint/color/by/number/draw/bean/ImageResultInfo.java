package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Loaded image result: region and line paths, a scale factor and a cache flag.
 */
public class ImageResultInfo implements Serializable {
    public String name;
    public float mScale;
    public String imageUrl;
    public List<RegionPath> mRegionList;
    public List<RegionPath> mLineList;

    public boolean isFromCache;
}
