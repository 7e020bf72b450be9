/*
 * Serializable page record carrying ids, URLs, timing strings, a sale type, a category and a cache
 * flag, with value equality and an ordering used for sorting pages. The ordering places every
 * entry not flagged as cached before every cached one. Within the uncached group it orders by
 * activeTime, converted through PathUtils.parseDateToMillis. Within the cached group it orders by
 * sequence alone. The mYear, mMonth and mDay fields take part in none of equals, hashCode,
 * toString or compareTo.
 */
package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.Objects;

import pixel.art.paint.color.by.number.draw.util.PathUtils;

public class PageInfo implements Serializable, Comparable<PageInfo> {
    public String id;
    public String name;
    public int sequence;
    public String imageUrl;
    public String thumbnailUrl;
    public String activeTime;
    public String updateTime;
    public int saleType;
    public PageCat pageCat;
    public boolean isFromCache = false;

    public String mYear;
    public String mMonth;
    public String mDay;

    /**
     * Compares every field except mYear, mMonth and mDay. pageCat is compared with Objects.equals,
     * and PageCat does not override equals, so two pages match only if they share the same PageCat
     * instance or both have null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || PageInfo.class != obj.getClass()) return false;

        PageInfo pageInfo = (PageInfo) obj;

        return sequence == pageInfo.sequence &&
                saleType == pageInfo.saleType &&
                isFromCache == pageInfo.isFromCache &&
                Objects.equals(id, pageInfo.id) &&
                Objects.equals(name, pageInfo.name) &&
                Objects.equals(imageUrl, pageInfo.imageUrl) &&
                Objects.equals(thumbnailUrl, pageInfo.thumbnailUrl) &&
                Objects.equals(activeTime, pageInfo.activeTime) &&
                Objects.equals(updateTime, pageInfo.updateTime) &&
                Objects.equals(pageCat, pageInfo.pageCat);
    }

    public String getActiveTime() {
        return activeTime;
    }

    /**
     * Hashes the same fields that equals compares, so equal pages always produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, sequence, imageUrl, thumbnailUrl,
                activeTime, updateTime, saleType, pageCat, isFromCache);
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sequence=" + sequence +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", activeTime='" + activeTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", saleType=" + saleType +
                ", pageCat=" + pageCat +
                ", isFromCache=" + isFromCache +
                '}';
    }

    /**
     * The four flag branches cover every combination of the two cache flags. For example, uncached
     * pages timed 2000 ms and 1000 ms sort as 2000 then 1000, with sequence deciding only on equal
     * times. Any cached page follows both of them, ordered by ascending sequence. Pages that match
     * on cache flag, time and sequence compare as 0 even when their ids differ.
     */
    @Override
    public int compareTo(PageInfo o) {
        if (isFromCache && o.isFromCache) {
            if (sequence > o.sequence) return 1;
            else if (sequence == o.sequence) return 0;
            else return -1;
        } else if (!isFromCache && o.isFromCache) {
            return -1;
        } else if (isFromCache && !o.isFromCache) {
            return 1;
        } else if (!isFromCache && !o.isFromCache) {
            // newer active time sorts first, ties fall back to sequence
            long selftTime = PathUtils.parseDateToMillis(activeTime);
            long otherTime = PathUtils.parseDateToMillis(o.activeTime);

            if (selftTime > otherTime) {
                return -1;
            } else if (selftTime == otherTime) {
                if (sequence > o.sequence) return 1;
                else if (sequence == o.sequence) return 0;
                else return -1;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}
