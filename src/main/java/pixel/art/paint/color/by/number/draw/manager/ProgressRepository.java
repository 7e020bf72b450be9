/*
 * Stores and reads coloring progress through two DAOs from the AppDatabase singleton: one progress
 * row per image, and region rows keyed by image id plus region number. Callers starting from an
 * image name get the id as Md5Hasher.md5 of that name, as getRegions and getProgress do. Progress
 * saves and deletes also update or remove the matching PageManager entry, so in-memory progress
 * follows the database; region calls touch only the database. Lookups return null on empty input
 * without querying.
 */
package pixel.art.paint.color.by.number.draw.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.db.AppDatabase;
import pixel.art.paint.color.by.number.draw.db.region.ImageProgressDao;
import pixel.art.paint.color.by.number.draw.db.region.RegionDao;
import pixel.art.paint.color.by.number.draw.util.Md5Hasher;

public class ProgressRepository {
    private RegionDao regionDao;
    private ImageProgressDao imageProgressDao;

    public ProgressRepository() {

        regionDao = AppDatabase.getInstance().regionDao();
        imageProgressDao = AppDatabase.getInstance().imageProgressDao();
    }

    /**
     * Takes the already hashed image id, unlike getRegions; an empty id or a null list does
     * nothing.
     */
    public void deleteRegions(String imageId) {
        if (TextUtils.isEmpty(imageId)) return;
        List<RegionInfo> list = regionDao.findByImageId(imageId);
        if (list == null) return;
        for (RegionInfo regionInfo : list) {
            regionDao.delete(regionInfo);
        }
    }

    /**
     * Same removal as deleteRegions, but matched on the stored image name.
     */
    public void deleteRegionsByName(String imageName) {
        if (TextUtils.isEmpty(imageName)) return;
        List<RegionInfo> list = regionDao.findByImageName(imageName);
        if (list == null) return;
        for (RegionInfo regionInfo : list) {
            regionDao.delete(regionInfo);
        }
    }

    public void deleteImageProgress(String imageName) {
        if (TextUtils.isEmpty(imageName)) return;
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageName(imageName);
        if (imageProgressInfo == null) return;
        imageProgressDao.delete(imageProgressInfo);
        // The PageManager entry is cleared only after a row was found and deleted; with no row,
        // PageManager keeps its value.
        PageManager.getInstance().removeProgress(imageName);
    }

    /**
     * The row is found by id but the PageManager entry is cleared by name, so both must refer to
     * the same image; either one empty aborts before any change.
     */
    public void deleteProgressById(String id,String imageName) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(imageName)) return;
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageId(id);
        if (imageProgressInfo == null) return;
        imageProgressDao.delete(imageProgressInfo);
        PageManager.getInstance().removeProgress(imageName);
    }

    /**
     * 查询图片区域信息
     *
     * @param imageName 图片名称
     * @return 图片所有的分区
     */
    public List<RegionInfo> getRegions(String imageName) {
        if (TextUtils.isEmpty(imageName)) return null;
        String imageId = Md5Hasher.md5(imageName);

        return regionDao.findByImageId(imageId);
    }


    /**
     * 查询所有进度
     *
     * @return 进度列表
     */
    public ArrayList<ImageProgressInfo> getAllProgress() {
        List<ImageProgressInfo> list = imageProgressDao.getAll();
        if (list == null) return null;
        // Hands back the DAO's own list object through a cast rather than building a new
        // ArrayList.
        return (ArrayList<ImageProgressInfo>) list;
    }


    /**
     * 根据id查询进度
     *
     * @param imageName 图片名称
     * @return 进度
     */
    public ImageProgressInfo getProgress(String imageName) {
        if (TextUtils.isEmpty(imageName))  return null;
        // Unlike findProgressByName, this matches rows whose imageId was saved as the md5 of this
        // name.
        String imageId = Md5Hasher.md5(imageName);
        return imageProgressDao.findByImageId(imageId);
    }
    /**
     * 根据name查询进度
     *
     * @param imageName 图片名称
     * @return 进度
     */
    public ImageProgressInfo findProgressByName(String imageName) {
        if (TextUtils.isEmpty(imageName))  return null;
        return imageProgressDao.findByImageName(imageName);
    }

    /**
     * 查询区域信息
     *
     * @param imageId 图片id
     * @param number  区域编号
     * @return 区域
     */
    public RegionInfo getRegion(String imageId, int number) {
        if (TextUtils.isEmpty(imageId)) return null;
        if (number < 0) return null;
        return regionDao.findByImageIdAndNumber(imageId, number);
    }



    /**
     * 保存
     *
     * @param imageProgressInfo 进度信息
     */
    public void saveProgress(ImageProgressInfo imageProgressInfo) {
        if (imageProgressInfo == null) return;
        // PageManager is updated before the database write, so it changes even if the insert or
        // update below fails.
        PageManager.getInstance().setProgress(imageProgressInfo.imageName , imageProgressInfo.finishPercent);
        // Upsert keyed on imageId: a new id inserts the passed object; an existing row keeps its
        // identity and takes only isCompleted, imageName, imagePath and finishPercent. Saving 40
        // then 75 percent for one id leaves a single row at 75.
        ImageProgressInfo saved = imageProgressDao.findByImageId(imageProgressInfo.imageId);
        if (saved == null) {
            imageProgressDao.insert(imageProgressInfo);
        } else {
            saved.isCompleted = imageProgressInfo.isCompleted;
            saved.imageName = imageProgressInfo.imageName;
            saved.imagePath = imageProgressInfo.imagePath;
            saved.finishPercent = imageProgressInfo.finishPercent;
            imageProgressDao.update(saved);
        }
        com.pixplicity.sharp.LogUtil.i("pixdev", "2222111 updateProgress===before==" + imageProgressInfo.isCompleted + " number==" + " imageId==>>" + imageProgressInfo.imageId);
    }

    /**
     * 保存区域信息
     *
     * @param regionInfo 区域信息
     */
    public void saveRegion(RegionInfo regionInfo) {
        if (regionInfo == null) return;
        RegionInfo region = regionDao.findByImageIdAndNumber(regionInfo.imageId, regionInfo.number);
        if (region == null) {
            regionDao.insert(regionInfo);
        } else {
            // Copying the stored id onto the incoming object makes update overwrite that row
            // instead of adding a second region with the same image id and number.
            regionInfo.setId(region.getId());
            regionDao.update(regionInfo);
        }
    }
}
