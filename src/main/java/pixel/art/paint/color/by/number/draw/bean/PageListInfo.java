/*
 * Serializable response holder with status, token, update and end flags, error fields and a list
 * of PageInfo.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PageListInfo implements Serializable {
    public String status;
    public String token;
    public int isUpdate;
    public boolean isEnd;
    public String errorCode;
    public String errorMessage;
    public ArrayList<PageInfo> content;
}
