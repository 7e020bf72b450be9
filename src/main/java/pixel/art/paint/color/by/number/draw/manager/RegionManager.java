/*
 * Sends a picture's progress through a new ProgressRepository on each call. The stored imageId is
 * the md5 of the name, so region rows and progress rows for one name match. saveThumbnail writes
 * the PNG, stamps a new Glide signature in App's string store and posts ThumbnailChangedEvent, in
 * that order. Lists that rebind on the event therefore load the new file and not a cached one.
 */
package pixel.art.paint.color.by.number.draw.manager;

import android.graphics.Bitmap;

import com.pixplicity.sharp.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.Md5Hasher;
import pixel.art.paint.color.by.number.draw.util.PathUtils;

/**
 * Keeps the painting progress of a picture, keyed by its name, where ProgressRepository's readers
 * look for it: the filled regions, the ImageProgressInfo of the My Work lists and the progress
 * thumbnail. Every method works on the database or on files, so call them off the UI thread.
 */
public class RegionManager {

    /** The regions of the picture filled so far (number tells which). */
    public List<RegionInfo> getFilledRegions(String name) {
        List<RegionInfo> list = new ProgressRepository().getRegions(name);
        // Never null, so callers can loop over the result directly.
        return list == null ? new ArrayList<>() : list;
    }

    /** region carries its imageId (the md5 of the name), imageName, regionId, color and number. */
    public void saveRegion(RegionInfo region) {
        new ProgressRepository().saveRegion(region);
    }

    public void saveProgress(String name, String path, int percent) {
        ImageProgressInfo info = new ImageProgressInfo();
        info.imageId = Md5Hasher.md5(name);
        info.imageName = name;
        info.imagePath = path;
        info.finishPercent = percent;
        // Only an exact 100 marks the picture completed.
        info.isCompleted = percent == 100;
        new ProgressRepository().saveProgress(info);
    }

    /** Forgets every filled region and the progress of the picture. */
    public void clear(String name) {
        ProgressRepository repository = new ProgressRepository();
        // Both the region rows and the progress row go, so nothing of the picture's progress is
        // left to read.
        repository.deleteRegionsByName(name);
        repository.deleteImageProgress(name);
    }

    /**
     * Writes the progress thumbnail <name>.png, renews its Glide signature so the lists do not show
     * the old one, and tells the lists (ThumbnailChangedEvent).
     */
    public void saveThumbnail(String name, Bitmap bitmap) {
        File file = new File(PathUtils.getProgressThumbnailDir(), name + ".png");
        // The directory may not exist on the first save; mkdirs does nothing when it already does.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged; the signature and the event still follow.
            LogUtil.e("RegionManager", e);
        }
        // The timestamp makes the key's value differ from the last save, so the cached image is
        // not reused although the file path is the same.
        App.getInstance().putString(ImageLoader.glideSignatureKey + "_" + name, "" + System.currentTimeMillis());
        ThumbnailChangedEvent meta = new ThumbnailChangedEvent();
        meta.imageName = name;
        EventBus.getDefault().post(meta);
    }
}
