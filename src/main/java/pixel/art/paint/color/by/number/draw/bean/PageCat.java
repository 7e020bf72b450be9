package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/**
 * Page category; with no equals override, PageInfo.equals compares it by identity.
 */
public class PageCat implements Serializable {
    public int catId;
    public String catName;
}
