/*
 * Implements ImageProgressDao with explicit SQL against image_progress_info, run through the
 * RoomDatabase passed in. Writes use three statement adapters built once in the constructor, each
 * of which binds an ImageProgressInfo's fields to numbered parameters. Each write method wraps its
 * whole varargs batch in one transaction. Reads acquire a pooled query, map cursor columns by name
 * onto new ImageProgressInfo objects, and then close the cursor and release the query in finally.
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

import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;

@SuppressWarnings("unchecked")
public final class ImageProgressDaoImpl implements ImageProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfImageProgressInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfImageProgressInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfImageProgressInfo;

  public ImageProgressDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageProgressInfo = new EntityInsertionAdapter<ImageProgressInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns the next id. A nonzero
        // id such as 5 is inserted as given, and INSERT OR ABORT then fails if row 5 already
        // exists.
        return "INSERT OR ABORT INTO `image_progress_info`(`id`,`imageId`,`imagePath`,`imageName`,`finishPercent`,`isCompleted`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageProgressInfo value) {
        // The parameter order must match the column list in createQuery: 1 id, 2 imageId, 3
        // imagePath, 4 imageName, 5 finishPercent, 6 isCompleted.
        stmt.bindLong(1, value.getId());
        if (value.imageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageId);
        }
        if (value.imagePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imagePath);
        }
        if (value.imageName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageName);
        }
        stmt.bindLong(5, value.finishPercent);
        final int _tmp;
        // Stored as 1 or 0 to fit the INTEGER NOT NULL column.
        _tmp = value.isCompleted ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfImageProgressInfo = new EntityDeletionOrUpdateAdapter<ImageProgressInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so an object whose id is 0 or not in the table deletes
        // nothing.
        return "DELETE FROM `image_progress_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageProgressInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfImageProgressInfo = new EntityDeletionOrUpdateAdapter<ImageProgressInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values clash with a unique constraint, the conflicting row
        // is deleted instead of the update failing.
        return "UPDATE OR REPLACE `image_progress_info` SET `id` = ?,`imageId` = ?,`imagePath` = ?,`imageName` = ?,`finishPercent` = ?,`isCompleted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageProgressInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.imageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageId);
        }
        if (value.imagePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imagePath);
        }
        if (value.imageName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageName);
        }
        stmt.bindLong(5, value.finishPercent);
        final int _tmp;
        _tmp = value.isCompleted ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // The WHERE key reuses getId(), the same value bound to SET id, so an update never moves a
        // row to a new id.
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public ImageProgressInfo findByImageId(String imageId) {
    final String _sql = "SELECT * FROM image_progress_info where imageId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null imageId is bound as NULL. Because imageId = NULL is never true in SQL, the method
    // then returns null.
    if (imageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name so that the mapping does not depend on the column order of
      // SELECT *; a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("imagePath");
      final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
      final int _cursorIndexOfFinishPercent = _cursor.getColumnIndexOrThrow("finishPercent");
      final int _cursorIndexOfIsCompleted = _cursor.getColumnIndexOrThrow("isCompleted");
      final ImageProgressInfo _result;
      // Only the first matching row is read, so further rows with the same imageId are ignored; no
      // match yields null.
      if(_cursor.moveToFirst()) {
        _result = new ImageProgressInfo();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.imageId = _cursor.getString(_cursorIndexOfImageId);
        _result.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _result.imageName = _cursor.getString(_cursorIndexOfImageName);
        _result.finishPercent = _cursor.getInt(_cursorIndexOfFinishPercent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
        _result.isCompleted = _tmp != 0;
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
  public ImageProgressInfo findByImageName(String imageName) {
    // Same lookup as findByImageId, keyed on imageName, with the same null and first-row rules.
    final String _sql = "SELECT * FROM image_progress_info where imageName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("imagePath");
      final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
      final int _cursorIndexOfFinishPercent = _cursor.getColumnIndexOrThrow("finishPercent");
      final int _cursorIndexOfIsCompleted = _cursor.getColumnIndexOrThrow("isCompleted");
      final ImageProgressInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new ImageProgressInfo();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.imageId = _cursor.getString(_cursorIndexOfImageId);
        _result.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _result.imageName = _cursor.getString(_cursorIndexOfImageName);
        _result.finishPercent = _cursor.getInt(_cursorIndexOfFinishPercent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
        _result.isCompleted = _tmp != 0;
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
  public int update(final ImageProgressInfo... info) {
    // If an adapter throws, endTransaction runs without setTransactionSuccessful, so every row in
    // the batch is rolled back.
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the UPDATE once per element and sums the changed-row counts; for
      // example, three objects where one id is absent return 2.
      _total += __updateAdapterOfImageProgressInfo.handleMultiple(info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final ImageProgressInfo... info) {
    __db.beginTransaction();
    try {
      // With INSERT OR ABORT, a clashing id throws, and the unmarked transaction undoes the
      // earlier inserts of the batch too.
      __insertionAdapterOfImageProgressInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ImageProgressInfo... info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfImageProgressInfo.handleMultiple(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ImageProgressInfo> getAll() {
    final String _sql = "SELECT * FROM image_progress_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("imagePath");
      final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
      final int _cursorIndexOfFinishPercent = _cursor.getColumnIndexOrThrow("finishPercent");
      final int _cursorIndexOfIsCompleted = _cursor.getColumnIndexOrThrow("isCompleted");
      // Presized to the cursor's row count; an empty table yields an empty list, not null.
      final List<ImageProgressInfo> _result = new ArrayList<ImageProgressInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageProgressInfo _item;
        _item = new ImageProgressInfo();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.imageId = _cursor.getString(_cursorIndexOfImageId);
        _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        _item.imageName = _cursor.getString(_cursorIndexOfImageName);
        _item.finishPercent = _cursor.getInt(_cursorIndexOfFinishPercent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
        // Any nonzero stored value reads back as true.
        _item.isCompleted = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
