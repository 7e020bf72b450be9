package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/**
 * Local content entry; saleType is a String here but an int in PageInfo.
 */
public class LocalContentInfo implements Serializable {
    public String name;
    public String saleType;
}
