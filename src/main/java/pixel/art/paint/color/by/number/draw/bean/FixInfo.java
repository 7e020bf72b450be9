/*
 * Serializable holder of a name and a type string, with no behavior.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

public class FixInfo implements Serializable {
    public String name;
    public String type;
}
