/*
 * Implements RegionDao over a Room database for the region_info table, mapping its six columns
 * (id, imageId, imageName, regionId, color, number) to and from RegionInfo objects. The
 * constructor builds three statement adapters (insert, delete and update), each pairing one SQL
 * string with a bind method that fills the placeholders from a single RegionInfo. The write
 * methods run an adapter over every argument inside one transaction. The query methods acquire a
 * pooled RoomSQLiteQuery, bind its arguments, map cursor rows by column name, and close the cursor
 * and release the statement in a finally block.
 */
package pixel.art.paint.color.by.number.draw.db.region;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.bean.RegionInfo;

public final class RegionInfoDaoImpl implements RegionDao {
    /**
     * Database the three adapters are built against; every query and transaction in this class
     * runs on it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfRegionInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRegionInfo;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRegionInfo;

    public RegionInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRegionInfo = new EntityInsertionAdapter<RegionInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes an id of 0 as NULL, so a RegionInfo that has not been stored
                // yet (id 0) does not claim the literal key 0. A nonzero id is written as given,
                // and OR ABORT makes a conflicting id fail the statement.
                return "INSERT OR ABORT INTO `region_info`(`id`,`imageId`,`imageName`,`regionId`,`color`,`number`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             RegionInfo value) {
                // Placeholder positions must follow the column list above: 1 id, 2 imageId, 3
                // imageName, 4 regionId, 5 color, 6 number. Each string field is bound with
                // bindNull when it is null, because bindString is not given a null value.
                stmt.bindLong(1, value.getId());
                if (value.imageId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.imageId);
                }
                if (value.imageName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.imageName);
                }
                if (value.regionId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.regionId);
                }
                if (value.color == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.color);
                }
                stmt.bindLong(6, value.number);
            }
        };
        this.__deletionAdapterOfRegionInfo = new EntityDeletionOrUpdateAdapter<RegionInfo>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone, so the other fields of the passed object play no
                // part in a delete.
                return "DELETE FROM `region_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             RegionInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfRegionInfo = new EntityDeletionOrUpdateAdapter<RegionInfo>(__db) {
            @Override
            public String createQuery() {
                // Rewrites every column of the row whose id equals the seventh placeholder. Both
                // id placeholders are bound from getId(), so the key itself never changes. OR
                // REPLACE settles a uniqueness conflict on another column by removing the
                // conflicting row.
                return "UPDATE OR REPLACE `region_info` SET `id` = ?,`imageId` = ?,`imageName` = ?,`regionId` = ?,`color` = ?,`number` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             RegionInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.imageId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.imageId);
                }
                if (value.imageName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.imageName);
                }
                if (value.regionId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.regionId);
                }
                if (value.color == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.color);
                }
                stmt.bindLong(6, value.number);
                // WHERE id: an object whose id has no row changes nothing and adds 0 to the count
                // returned by update.
                stmt.bindLong(7, value.getId());
            }
        };
    }

    @Override
    public List<RegionInfo> findByImageId(String imageId) {
        // The comparison uses '=', so a null imageId binds NULL, 'imageId = NULL' matches no row,
        // and the result is an empty list.
        final String _sql = "SELECT * FROM region_info where imageId=?";
        // The pooled statement is sized for one argument and must be released after use, which the
        // finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (imageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imageId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop. A missing column throws
            // here, before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
            final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
            final int _cursorIndexOfRegionId = _cursor.getColumnIndexOrThrow("regionId");
            final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            // Presized to the row count so the list does not grow while it is filled.
            final List<RegionInfo> _result = new ArrayList<RegionInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RegionInfo _item;
                _item = new RegionInfo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _item.imageId = _cursor.getString(_cursorIndexOfImageId);
                _item.imageName = _cursor.getString(_cursorIndexOfImageName);
                _item.regionId = _cursor.getString(_cursorIndexOfRegionId);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.number = _cursor.getInt(_cursorIndexOfNumber);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and returning the statement to the pool also happen when mapping
            // a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RegionInfo> findByImageName(String name) {
        // Same mapping as findByImageId, filtered on imageName. A null name likewise yields an
        // empty list.
        final String _sql = "SELECT * FROM region_info where imageName=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
            final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
            final int _cursorIndexOfRegionId = _cursor.getColumnIndexOrThrow("regionId");
            final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final List<RegionInfo> _result = new ArrayList<RegionInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RegionInfo _item;
                _item = new RegionInfo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _item.imageId = _cursor.getString(_cursorIndexOfImageId);
                _item.imageName = _cursor.getString(_cursorIndexOfImageName);
                _item.regionId = _cursor.getString(_cursorIndexOfRegionId);
                _item.color = _cursor.getString(_cursorIndexOfColor);
                _item.number = _cursor.getInt(_cursorIndexOfNumber);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(RegionInfo... regionInfo) {
        // The whole varargs batch is one transaction. setTransactionSuccessful is reached only if
        // every delete succeeds; otherwise endTransaction rolls back the deletes already made.
        __db.beginTransaction();
        try {
            __deletionAdapterOfRegionInfo.handleMultiple(regionInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(RegionInfo... regionInfo) {
        __db.beginTransaction();
        try {
            // Each element is inserted in turn. An OR ABORT failure on any one throws before the
            // transaction is marked successful, so the earlier inserts of the same call are rolled
            // back too.
            __insertionAdapterOfRegionInfo.insert(regionInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public RegionInfo findByImageIdAndNumber(String imageId, int number) {
        final String _sql = "SELECT * FROM region_info where imageId=? and number=?";
        // Two arguments: imageId at position 1 and number at position 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (imageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imageId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, number);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
            final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
            final int _cursorIndexOfRegionId = _cursor.getColumnIndexOrThrow("regionId");
            final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final RegionInfo _result;
            // Only the first matching row is read, and with no ORDER BY, which row comes first is
            // not defined. No match returns null.
            if (_cursor.moveToFirst()) {
                _result = new RegionInfo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                _result.imageId = _cursor.getString(_cursorIndexOfImageId);
                _result.imageName = _cursor.getString(_cursorIndexOfImageName);
                _result.regionId = _cursor.getString(_cursorIndexOfRegionId);
                _result.color = _cursor.getString(_cursorIndexOfColor);
                _result.number = _cursor.getInt(_cursorIndexOfNumber);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(RegionInfo... regionInfo) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple returns the rows changed summed over the array. For example, three
            // objects where one id has no row yields 2.
            _total +=
                    __updateAdapterOfRegionInfo.handleMultiple(regionInfo);
            __db.setTransactionSuccessful();
            // The return inside try still runs the finally block, which commits because the
            // transaction was marked successful.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }
}
