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

    public void deleteRegions(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        List<RegionInfo> list = regionDao.findByImageId(imagePath);
        if (list == null) return;
        for (RegionInfo regionInfo : list) {
            regionDao.delete(regionInfo);
        }
    }

    public void deleteRegionsByName(String imageName) {
        if (TextUtils.isEmpty(imageName)) return;
        List<RegionInfo> list = regionDao.findByImageName(imageName);
        if (list == null) return;
        for (RegionInfo regionInfo : list) {
            regionDao.delete(regionInfo);
        }
    }

    public void deleteImageProgress(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageName(imagePath);
        if (imageProgressInfo == null) return;
        imageProgressDao.delete(imageProgressInfo);
        PageManager.getInstance().removeProgress(imagePath);
    }

    public void deleteProgressById(String id,String imagePath) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(imagePath)) return;
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageId(id);
        if (imageProgressInfo == null) return;
        imageProgressDao.delete(imageProgressInfo);
        PageManager.getInstance().removeProgress(imagePath);
    }

    /**
     * 查询图片区域信息
     *
     * @param id 图片id
     * @return 图片所有的分区
     */
    public List<RegionInfo> getRegions(String id) {
        if (TextUtils.isEmpty(id)) return null;
        String cc = Md5Hasher.md5(id);

        List<RegionInfo> list =  regionDao.findByImageId(cc);
        return list;
    }


    /**
     * 查询所有进度
     *
     * @return 进度列表
     */
    public ArrayList<ImageProgressInfo> getAllProgress() {
        List<ImageProgressInfo> list = imageProgressDao.getAll();
        if (list == null) return null;
        return (ArrayList<ImageProgressInfo>) list;
    }


    /**
     * 根据id查询进度
     *
     * @param id 图片id
     * @return 进度
     */
    public ImageProgressInfo getProgress(String id) {
        if (TextUtils.isEmpty(id))  return null;
        String cc = Md5Hasher.md5(id);
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageId(cc);
        if (imageProgressInfo == null) return null;
        return imageProgressInfo;
    }
    /**
     * 根据name查询进度
     *
     * @param imageName 图片名称
     * @return 进度
     */
    public ImageProgressInfo findProgressByName(String imageName) {
        if (TextUtils.isEmpty(imageName))  return null;
        ImageProgressInfo imageProgressInfo = imageProgressDao.findByImageName(imageName);
        if (imageProgressInfo == null) return null;
        return imageProgressInfo;
    }

    /**
     * 查询区域信息
     *
     * @param cc     图片id
     * @param number 区域编号
     * @return 区域
     */
    public RegionInfo getRegion(String cc, int number) {
        if (TextUtils.isEmpty(cc)) return null;
        if (number < 0) return null;
        RegionInfo regionInfo = regionDao.findByImageIdAndNumber(cc, number);
        return regionInfo;
    }



    /**
     * 保存
     *
     * @param imageProgressInfo 进度信息
     */
    public void saveProgress(ImageProgressInfo imageProgressInfo) {
        if (imageProgressInfo == null) return;
        PageManager.getInstance().setProgress(imageProgressInfo.imageName , imageProgressInfo.finishPercent);
        ImageProgressInfo imageProgressInfo1 = imageProgressDao.findByImageId(imageProgressInfo.imageId);
        if (imageProgressInfo1 == null) {
            imageProgressDao.insert(imageProgressInfo);
        } else {
            imageProgressInfo1.isCompleted = imageProgressInfo.isCompleted;
            imageProgressInfo1.imageName = imageProgressInfo.imageName;
            imageProgressInfo1.imagePath = imageProgressInfo.imagePath;
            imageProgressInfo1.finishPercent = imageProgressInfo.finishPercent;
            imageProgressDao.update(imageProgressInfo1);
        }
        com.pixplicity.sharp.b_2.b("pixdev", "2222111 updateProgress===before==" + imageProgressInfo.isCompleted + " number==" + " imageId==>>" + imageProgressInfo.imageId);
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
            regionInfo.setId(region.getId());
            regionDao.update(regionInfo);
        }
    }
}
