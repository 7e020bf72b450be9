/*
 * Serializable holder of four string fields describing one banner entry.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    public String name;
    public String url;
    public String type;
    public String suburl;
}
