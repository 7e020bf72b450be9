/*
 * Room entity recording one image's progress: its id, name, path, a completion flag and an integer
 * finish percent, stored in the image_progress_info table. Room reads and writes the public
 * columns directly and reaches the private id through getId and setId.
 */
package pixel.art.paint.color.by.number.draw.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "image_progress_info")
public class ImageProgressInfo implements Serializable {

    /**
     * Room assigns this key on insert when it is left at 0, so callers that insert new rows should
     * not set it.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int id;

    @ColumnInfo(name = "imageId")
    public String imageId;

    @ColumnInfo(name = "imageName")
    public String imageName;

    @ColumnInfo(name = "imagePath")
    public String imagePath;

    @ColumnInfo(name = "isCompleted")
    public boolean isCompleted;

    @ColumnInfo(name = "finishPercent")
    public int finishPercent;

    public int getId() {
        return this.id;
    }

    public String getImageId() {
        return this.imageId;
    }

    /**
     * Room pairs this getter with setCompleted when mapping the isCompleted column.
     */
    public boolean isCompleted() {
        return this.isCompleted;
    }

    public void setCompleted(boolean completed) {
        this.isCompleted = completed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
