/*
 * Declares the operations on region_info rows: lists of RegionInfo by imageId or imageName, one
 * row by imageId plus number, and batch update, insert and delete. AppDatabase_Impl.regionDao
 * returns a single shared RegionInfoDaoImpl that implements it.
 */
package pixel.art.paint.color.by.number.draw.db.region;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import pixel.art.paint.color.by.number.draw.bean.RegionInfo;

@Dao
public interface RegionDao {

    @Query("SELECT * FROM region_info where imageId=:imageId")
    List<RegionInfo> findByImageId(String imageId);

    @Query("SELECT * FROM region_info where imageId=:imageId and number=:number")
    RegionInfo findByImageIdAndNumber(String imageId, int number);

    @Query("SELECT * FROM region_info where imageName=:imageName")
    List<RegionInfo> findByImageName(String imageName);

    @Update(onConflict = REPLACE)
    int update(RegionInfo... info);

    @Insert
    void insert(RegionInfo... info);

    @Delete
    void delete(RegionInfo... info);

}
