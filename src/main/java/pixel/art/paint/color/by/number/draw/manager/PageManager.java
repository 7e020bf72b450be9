/*
 * Singleton that holds the in-memory catalogue of coloring pages, plus a few values persisted
 * through App's key-value getters and putters (unlock flags and the tips count). Call order
 * matters. setFixInfos filters what setLocalPages and setNetworkPages later accept. setLocalPages
 * must run before setNetworkPages, which merges the local pages into the network list, sorts the
 * result and rebuilds the category, on-sale, by-month and featured views from it. Progress
 * percentages are cached in progressMap and refilled from a ProgressRepository. Static helpers
 * remove cached files by page name.
 */
package pixel.art.paint.color.by.number.draw.manager;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.FixInfo;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.PageCat;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.ScheduledTask;
import pixel.art.paint.color.by.number.draw.util.PathUtils;

/**
 * 页面管理.
 *
 */
public class PageManager {
    private static PageManager instance;
    /**
     * Guards networkPages in setNetworkPages, getNetworkPages and findPageByName. The indexes
     * rebuilt under it are read elsewhere through public fields without taking it.
     */
    private Object lock = new Object();
    private ArrayList<PageInfo> networkPages = new ArrayList<PageInfo>();
    private ArrayList<PageInfo> localPages = new ArrayList<PageInfo>();
    /**
     * Pages to drop from incoming lists, matched by name. Set by setFixInfos and read by
     * setLocalPages and setNetworkPages.
     */
    private ArrayList<FixInfo> fixInfos = new ArrayList<FixInfo>();
    /**
     * Page name to percent. setProgress accepts only 0 to 100; getProgressMap replaces the whole
     * content from the repository.
     */
    public HashMap<String, Integer> progressMap = new HashMap<String, Integer>();

    /**
     * Keyed by the page category's catId and rebuilt from scratch by each setNetworkPages call.
     */
    public HashMap<Integer, ArrayList<PageInfo>> pagesByCategory = new HashMap<Integer, ArrayList<PageInfo>>();
    /**
     * Filled only by addPageToKey and emptied only by clearPagesByKey; setNetworkPages does not
     * touch it.
     */
    public HashMap<String, ArrayList<PageInfo>> pagesByKey = new HashMap<String, ArrayList<PageInfo>>();
    public ArrayList<PageInfo> pagesOnSale = new ArrayList<PageInfo>();
    /**
     * addBanner keeps banners and bannerTypes index-aligned: entry i of each list comes from the
     * same call.
     */
    public ArrayList<ScheduledTask> banners = new ArrayList<>();
    public ArrayList<String> bannerTypes = new ArrayList<>();
    /**
     * Keys keep insertion order, which follows the sorted merged page list.
     */
    public LinkedHashMap<String, ArrayList<PageInfo>> pagesByMonth = new LinkedHashMap<String, ArrayList<PageInfo>>();

    private PageInfo featuredPage = null; // FeaturedPage，精选游戏

    public int[] sortOrder = {1, 3, 10, 6, 15, 8, 9, 4, 11, 12, 13, 14, 7, 2};

    private ProgressRepository progressStore = new ProgressRepository();

    private PageManager(){}

    /**
     * Flag key is "key_unlock_" plus the name. isUnlocked reads the same key and defaults to
     * false.
     */
    public static void setUnlocked(String name, boolean isUnlocked) {
        App.getInstance().putBoolean("key_unlock_" + name, isUnlocked);
    }

    /**
     * A null or empty name does nothing; deletion errors are swallowed.
     */
    public static void deletePng(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // Looks in the progress thumbnail directory. deletePngFromDir removes a same-named
                // .png from the SVG cache directory instead.
                File file = new File(PathUtils.getProgressThumbnailDir() + "/" + name + ".png");
                if (file.exists()) {
                    file.delete();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Removes both name.svg and name.zip from the SVG cache directory. An empty name does nothing,
     * and errors are ignored.
     */
    public static void deleteSvgAndZip(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                File file = new File(PathUtils.getSvgLocalCacheDir() + "/" + name + ".svg");
                if (file.exists()) {
                    file.delete();
                }
                File zipFile = new File(PathUtils.getSvgLocalCacheDir() + "/" + name + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }

        } catch (Exception ignored) {
        }
    }

    public static void deletePngFromDir(String name) {
        try {
            if (!TextUtils.isEmpty(name)) {
                File file = new File(PathUtils.getSvgLocalCacheDir() + "/" + name + ".png");
                if (file.exists()) {
                    file.delete();
                }
            }

        } catch (Exception ignored) {
        }
    }

    public static PageManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }

        return instance;
    }

    public static boolean isUnlocked(String name) {
        return App.getInstance().getBoolean("key_unlock_" + name, false);
    }

    /**
     * A null page is ignored, and a page already in the key's list (by equals) is not added twice.
     * A key mapped to a null list receives nothing.
     */
    public void addPageToKey(String key,PageInfo pageInfo){
        if (pageInfo == null){
            return;
        }
        if (pagesByKey.containsKey(key)){
            ArrayList<PageInfo> pageInfos = pagesByKey.get(key);
            if (pageInfos != null && !pageInfos.contains(pageInfo)){
                pageInfos.add(pageInfo);
            }
        }else {
            ArrayList<PageInfo> pageInfos = new ArrayList<>();
            pageInfos.add(pageInfo);
            pagesByKey.put(key,pageInfos);
        }
    }

    public void setFeaturedPage(PageInfo pageInfo){
        featuredPage = pageInfo;
    }

    public void setFixInfos(ArrayList<FixInfo> fixInfos){
        // A null argument keeps the previous list; an empty list clears it. Elements are copied
        // into the existing list, so later changes to the caller's list do not reach it.
        if (fixInfos != null){
            this.fixInfos.clear();
            this.fixInfos.addAll(fixInfos);
        }
    }

    // 移除 fix 列表中 type 为 "0" 的本地数据
    public void setLocalPages(ArrayList<PageInfo> localPages) {
        // A null argument leaves the previous local pages untouched.
        if(localPages != null) {
            com.pixplicity.sharp.LogUtil.i("wuhao","setLocalData mFixListInfo"+fixInfos);
            if (fixInfos != null && fixInfos.size() > 0){
                // Removal goes through the iterator, so the caller's own list is shortened in
                // place, not only the copy kept here.
                Iterator<PageInfo> iterator = localPages.iterator();
                while (iterator.hasNext()){
                    PageInfo page = iterator.next();
                    for (FixInfo fixInfo:fixInfos){
                        // A local page is dropped only when a FixInfo has the same name and type
                        // "0". setNetworkPages drops network pages on a name match of any type.
                        if (fixInfo.name.equals(page.name) && fixInfo.type.equals("0")){
                            com.pixplicity.sharp.LogUtil.i("wuhao","fix remove local name "+fixInfo.name + " type=="+fixInfo.type+ " tmp.name=="+page.name);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            this.localPages.clear();
            this.localPages.addAll(localPages);
            // Sorted by PageInfo's own compareTo.
            Collections.sort(this.localPages);
        }
    }

    public void setProgress(String name, int progress) {
        // Empty names and out-of-range values are ignored, for example 101 or -1.
        if(!TextUtils.isEmpty(name) && progress >= 0 && progress <= 100) {
            if (progressMap != null) {
                progressMap.put(name, progress);
            }
        }
    }

    public void addBanner(ScheduledTask itemBanner, String type) {
        try {
            com.pixplicity.sharp.LogUtil.i("banner", "banner::mBannerTypeList.contains(type)-->"+bannerTypes.contains(type));
            com.pixplicity.sharp.LogUtil.i("banner", "banner::mBannerDataList.size-->"+bannerTypes.size());
            // Only the first banner of each type is kept. When the banner is null, the type is not
            // recorded, so a later banner of that type can still be added.
            if(!bannerTypes.contains(type)) {
                com.pixplicity.sharp.LogUtil.i("banner", "banner::(null != mBannerDataList)-->"+(null != banners));
                com.pixplicity.sharp.LogUtil.i("banner", "banner::(null != itemBanner)-->"+(null != itemBanner));
                if(null != banners && null != itemBanner) {
                    try {
                        banners.add(itemBanner);
                        bannerTypes.add(type);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void addTipsCount(int count) {
        // Negative counts are ignored; the amount is added to the current count, which starts at 2
        // when none is stored.
        if(count < 0) return;
        int tips = getTipsCount();

        App.getInstance().putInt("key_tips_count", tips + count);
    }

    public void clearPagesByKey(){
        if (pagesByKey != null){
            pagesByKey.clear();
        }
    }

    public HashMap<String, Integer> getProgressMap() {
        // Cleared and refilled on every call, which discards values set through setProgress. The
        // live field is returned, so callers see later changes.
        progressMap.clear();
        ArrayList<ImageProgressInfo> progressInfos = progressStore.getAllProgress();
        if (progressInfos != null && progressInfos.size() > 0) {
            for (ImageProgressInfo imageProgressInfo : progressInfos) {
                // When several stored records share an imageName, the first one returned by the
                // repository wins.
                if (!progressMap.containsKey(imageProgressInfo.imageName)) {
                    progressMap.put(imageProgressInfo.imageName, imageProgressInfo.finishPercent);
                }
            }
        }
        return progressMap;
    }

    public void removeProgress(String name) {
        // Only the in-memory entry is removed; stored progress records are handled by
        // deleteImageProgress.
        if(progressMap != null
                && !TextUtils.isEmpty(name)
                && progressMap.containsKey(name)) {
            progressMap.remove(name);
        }
    }

    /**
     * Any exception from the repository is swallowed, so callers cannot tell whether the regions
     * were removed.
     */
    public void deleteRegions(String name) {
        try {
            progressStore.deleteRegionsByName(name);
        }
        catch (Exception ignored) {
        }
    }

    public void deleteImageProgress(String name) {
        try {
            progressStore.deleteImageProgress(name);
        } catch (Exception ignored) {
        }
    }

    public ArrayList<PageInfo> getNetworkPages(int startIndex) {
        // Only index 0 returns data, and it returns the shared live list rather than a copy. Any
        // other index gets a new empty list.
        if(startIndex == 0) {
            synchronized (lock) {
                return networkPages != null ? networkPages : new ArrayList<PageInfo>();
            }
        }

        return new ArrayList<PageInfo>();
    }

    public ArrayList<ScheduledTask> getBanners() {
        return this.banners;
    }

    public ArrayList<PageInfo> getPagesByKey(String key) {
        if (pagesByKey == null){
            return new ArrayList<>();
        }
        // Returns null for a key that was never added.
        return pagesByKey.get(key);
    }

    public PageInfo getFeaturedPage(){
        return featuredPage;
    }

    public PageInfo findPageByName(String name) {
        if(!TextUtils.isEmpty(name)) {
            synchronized (lock) {
                if(networkPages != null) {
                    // Searches the merged, sorted list built by setNetworkPages, so local pages
                    // are found too, and the first match in sort order is returned.
                    for(PageInfo page : networkPages) {
                        if(page.name.equals(name)) {
                            return  page;
                        }
                    }
                }

                return  null;
            }
        }

        return null;
    }

    public ArrayList<PageInfo> getLocalPages() {
        return localPages != null ? localPages : new ArrayList<PageInfo>();
    }

    public int getTipsCount() {
        // Defaults to 2 when nothing is stored. A stored negative value is reset to 0 and
        // persisted.
        int count = App.getInstance().getInt("key_tips_count", 2);

        if(count < 0) {
            App.getInstance().putInt("key_tips_count", 0);
            return 0;
        }

        return count;
    }

    /**
     * Parses yyyy-MM-dd into year, month and day strings without leading zeros: a month part of 07
     * and a day part of 05 become "7" and "5". On null or unparsable input the exception is caught
     * and all three elements stay null.
     */
    public String[] splitDate(String date) {
        String[] dateArray = new String[3];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = dateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dateArray[0] = String.valueOf(year);
            dateArray[1] = String.valueOf(month);
            dateArray[2] = String.valueOf(day);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return dateArray;
    }

    /**
     * True when activeTime's month equals currentMonth or one of the two months before it,
     * wrapping across the year: for currentMonth 1, months 1, 12 and 11 pass. A non-numeric
     * activeTime or a currentMonth outside 1 to 12 returns false.
     */
    public boolean isActiveMonth(int currentMonth, String activeTime) {
        boolean isActiveDate = false;
        try {
            int activeInt = Integer.valueOf(activeTime);
            switch (currentMonth) {
                case 1:
                    if (activeInt == 1 || activeInt == 12 || activeInt == 11) {
                        isActiveDate = true;
                    }
                    break;

                case 2:
                    if (activeInt == 2 || activeInt == 1 || activeInt == 12) {
                        isActiveDate = true;
                    }
                    break;

                case 3:
                    if (activeInt == 3 || activeInt == 2 || activeInt == 1) {
                        isActiveDate = true;
                    }
                    break;

                case 4:
                    if (activeInt == 4 || activeInt == 3 || activeInt == 2) {
                        isActiveDate = true;
                    }
                    break;

                case 5:
                    if (activeInt == 5 || activeInt == 4 || activeInt == 3) {
                        isActiveDate = true;
                    }
                    break;

                case 6:
                    if (activeInt == 6 || activeInt == 5 || activeInt == 4) {
                        isActiveDate = true;
                    }
                    break;

                case 7:
                    if (activeInt == 7 || activeInt == 6 || activeInt == 5) {
                        isActiveDate = true;
                    }
                    break;

                case 8:
                    if (activeInt == 8 || activeInt == 7 || activeInt == 6) {
                        isActiveDate = true;
                    }
                    break;

                case 9:
                    if (activeInt == 9 || activeInt == 8 || activeInt == 7) {
                        isActiveDate = true;
                    }
                    break;

                case 10:
                    if (activeInt == 10 || activeInt == 9 || activeInt == 8) {
                        isActiveDate = true;
                    }
                    break;

                case 11:
                    if (activeInt == 11 || activeInt == 10 || activeInt == 9) {
                        isActiveDate = true;
                    }
                    break;

                case 12:
                    if (activeInt == 12 || activeInt == 11 || activeInt == 10) {
                        isActiveDate = true;
                    }
                    break;

            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }

        return isActiveDate;
    }

   public boolean isWithinDay(long anchorTime){
        long currentTime = System.currentTimeMillis();

       // The absolute difference counts an anchor up to 24 hours in either the past or the future.
       long timePassed = Math.abs(currentTime-anchorTime);

       return timePassed <= TimeUnit.DAYS.toMillis(1);
   }

    public void consumeTips(int count) {
        if(count < 0) return;
        int tips = getTipsCount();

        // Clamped at zero: with 3 tips stored, consuming 5 leaves 0.
        App.getInstance().putInt("key_tips_count", Math.max(0, tips - count));
    }

    /**
     * Filters the caller's list in place, merges in the local pages, sorts the result and rebuilds
     * every derived view in one pass under the lock. A null argument changes nothing.
     */
    public void setNetworkPages(ArrayList<PageInfo> imageInfos) {
        synchronized (lock) {
            if(imageInfos != null) {
                if(fixInfos != null && fixInfos.size() > 0){
                    Iterator<PageInfo> iterator = imageInfos.iterator();
                    while (iterator.hasNext()){
                        PageInfo page = iterator.next();
                        for (FixInfo fixInfo:fixInfos){
                            if (fixInfo.name.equals(page.name)){
                                com.pixplicity.sharp.LogUtil.i("wuhao","fix remove network name "+fixInfo.name);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                this.networkPages.clear();
                this.networkPages.addAll(imageInfos);
                if(this.localPages != null && this.localPages.size() > 0) {
                    // Local pages are appended after the fix filter has run, so fixInfos never
                    // removes them here.
                    this.networkPages.addAll(this.localPages);
                }
                Collections.sort(this.networkPages);
                this.pagesByCategory.clear();
                this.pagesOnSale.clear();
                this.pagesByMonth.clear();
                // Reset to a fresh empty PageInfo, not null. If no page has saleType 3,
                // getFeaturedPage returns that empty object instead of the previous featured page.
                this.featuredPage = new PageInfo();
                boolean isFirstAdded = true;
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

                for(PageInfo page : this.networkPages) {
                    // saleType == 3：按月份分组的页面，第一个作为精选
                    if(page.saleType == 3) {
                        String[] dateArray = splitDate(page.activeTime);
                        if(dateArray != null && dateArray.length == 3) {
                            page.mYear = dateArray[0];
                            page.mMonth = dateArray[1];
                            page.mDay = dateArray[2];
                        }

                        // The first saleType 3 page in sort order becomes the featured page and is
                        // not placed in any month group.
                        if (isFirstAdded) {
                            isFirstAdded = false;
                            this.setFeaturedPage(page);
                        } else {
                            // Built from year and month, for example the year string plus "-7". If
                            // parsing failed, both parts are null, so the key is "null-null" and
                            // isActiveMonth returns false.
                            String key = dateArray[0] + "-" + dateArray[1];
                            if (page.activeTime != null && !this.pagesByMonth.containsKey(key)) {
                                ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
                                pages.add(page);
                                // A month group is created only when its first page falls in the
                                // active window. Later pages join only existing groups, so months
                                // outside the window never appear.
                                if (isActiveMonth(currentMonth, dateArray[1])) {
                                    this.pagesByMonth.put(key, pages);
                                }
                            } else if (page.activeTime != null && pagesByMonth.containsKey(key)) {
                                pagesByMonth.get(key).add(page);
                            }
                        }
                    }

                    // Pages with no pageCat are left out of every category list.
                    if ((page.pageCat != null) && !this.pagesByCategory.containsKey(page.pageCat.catId)) {
                        ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
                        pages.add(page);
                        this.pagesByCategory.put(page.pageCat.catId, pages);
                    } else if (page.pageCat != null && pagesByCategory.containsKey(page.pageCat.catId)) {
                        this.pagesByCategory.get(page.pageCat.catId).add(page);
                    }

                    // saleType 2 pages are collected in addition to their category lists, so a
                    // page can appear in both.
                    if(page.saleType == 2) {
                        this.pagesOnSale.add(page);
                    }
                }
            }
        }
    }

    public void resetBanners() {
        // The old list is emptied before it is replaced, so any reference already handed out by
        // getBanners sees it empty. resetBannerTypes must also be called to keep the two lists
        // aligned.
        if (null != banners) banners.clear();
        banners = new ArrayList<>();
    }

    public void resetBannerTypes() {
        if (null != bannerTypes) bannerTypes.clear();
        bannerTypes = new ArrayList<>();
    }
}
