/*
 * Declares the operations on image_progress_info rows: single-row lookups by imageId or imageName,
 * batch update, insert and delete of ImageProgressInfo objects, and a full listing.
 * ImageProgressDaoImpl supplies the SQL, and AppDatabase_Impl.imageProgressDao hands out one
 * shared instance.
 */
package pixel.art.paint.color.by.number.draw.db.region;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;

@Dao
public interface ImageProgressDao {
    @Query("SELECT * FROM image_progress_info where imageId=:imageId")
    ImageProgressInfo findByImageId(String imageId);

    @Query("SELECT * FROM image_progress_info where imageName=:imageName")
    ImageProgressInfo findByImageName(String imageName);

    @Update(onConflict = REPLACE)
    int update(ImageProgressInfo... info);

    @Insert
    void insert(ImageProgressInfo... info);

    @Delete
    void delete(ImageProgressInfo... info);


    @Query("SELECT * FROM image_progress_info")
    List<ImageProgressInfo> getAll();

}
