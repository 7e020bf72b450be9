/*
 * Serializable holder pairing a token string with a list of BannerInfo entries.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerListInfo implements Serializable {
    public String token;
    public ArrayList<BannerInfo> content;
}
