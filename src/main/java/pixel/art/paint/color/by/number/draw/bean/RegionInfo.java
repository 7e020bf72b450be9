/*
 * Room entity for the region_info table that persists a region's image id, image name, number,
 * color and regionId. Every @Ignore field is in-memory drawing state rebuilt at runtime rather
 * than stored: the vector path, its hit-test Region, bounding rects, text size and baseline, and
 * the number-visibility flag. getRegion and contains share one lazily built Region cached in the
 * region field. Either one must first be called only after path has been set.
 */
package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "region_info")
public class RegionInfo implements Serializable {

    /**
     * Room generates this key on insert when it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int id;

    @ColumnInfo(name = "imageId")
    public String imageId; // 所属图片id

    @ColumnInfo(name = "imageName")
    public String imageName; // 所属图片名字

    @Ignore
    public String[] location;

    @ColumnInfo(name = "number")
    public int number;
    @Ignore
    public String content;
    @ColumnInfo(name = "color")
    public String color;

    @ColumnInfo(name = "regionId")
    public String regionId;

    @Ignore
    public Path path;
    @Ignore
    public float baseline;

    @Ignore
    public float numSize;
    /**
     * Read through isShowNum and written through setNumberShow.
     */
    @Ignore
    private boolean isShowNum;

    @Ignore
    public Region region;

    // 要填充的颜色编号
    @Ignore
    public int colorNumber = -1;

    @Ignore
    public RectF rectF;
    @Ignore
    public RectF regionRecF;

    public int getId() {
        return this.id;
    }

    /**
     * Builds the Region on first call by clipping the path to its bounds rounded outward. For
     * example, bounds 10.4 to 20.6 become a clip of 10 to 21, so fractional edges stay inside the
     * clip. Later calls return the cached Region.
     */
    public Region getRegion() {
        if (region == null) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, false);
            region = new Region();
            region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top)
                    , (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        }
        return region;
    }

    public boolean isShowNum() {
        return this.isShowNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumberShow(boolean showNum) {
        this.isShowNum = showNum;
    }

    /**
     * Lazily builds the same cached Region as getRegion if needed, then hit-tests the integer
     * point against it.
     */
    public boolean contains(int x, int y) {
        if (region == null) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, false);
            region = new Region();
            region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top)
                    , (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        }
        return region.contains(x, y);
    }
}
