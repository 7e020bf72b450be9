package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Locally defined page; catId is a String here but an int in PageCat.
 */
public class LocalPageInfo implements Serializable {
    public String name;
    public String catId;
    public int sequence;

    public ArrayList<LocalContentInfo> localContentInfo;
}
