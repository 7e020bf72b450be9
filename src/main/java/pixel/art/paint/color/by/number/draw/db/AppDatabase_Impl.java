/*
 * Defines the SQLite schema behind AppDatabase and hands out its DAOs. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and checks the region_info and image_progress_info
 * tables, and the configured factory wraps it in the helper the base class opens. onOpen stores
 * that connection and starts the invalidation tracker, which watches the same two tables.
 * regionDao and imageProgressDao each lazily build one DAO and pass it this database, so all their
 * queries and transactions go through this object.
 */
package pixel.art.paint.color.by.number.draw.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import pixel.art.paint.color.by.number.draw.db.region.ImageProgressDao;
import pixel.art.paint.color.by.number.draw.db.region.ImageProgressDaoImpl;
import pixel.art.paint.color.by.number.draw.db.region.RegionDao;
import pixel.art.paint.color.by.number.draw.db.region.RegionInfoDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unsynchronized null check in regionDao sees a fully built instance
   * published by another thread.
   */
  private volatile RegionDao _regionDao;

  private volatile ImageProgressDao _imageProgressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The two strings after the delegate are identity hashes that RoomOpenHelper
    // compares with the hash stored in room_master_table, to tell whether the file on disk matches
    // this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `region_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imageId` TEXT, `imageName` TEXT, `regionId` TEXT, `color` TEXT, `number` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_progress_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imageId` TEXT, `imagePath` TEXT, `imageName` TEXT, `finishPercent` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at a single row, even if
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"62fe8fbe6f3cf44e2fa7c6ea7490c807\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; room_master_table stays, and its row is rewritten
        // if createAllTables runs afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `region_info`");
        _db.execSQL("DROP TABLE IF EXISTS `image_progress_info`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker setup and the callbacks, so that they work against this
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of region_info and compares it with what TableInfo.read finds
        // on disk. Any difference in columns, types, nullability, key, foreign keys or indices
        // aborts the open, with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsRegionInfo = new HashMap<String, TableInfo.Column>(6);
        // The arguments are name, SQL type, NOT NULL flag and primary-key position: 1 makes id the
        // first key column, and 0 means the column is not in the key.
        _columnsRegionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRegionInfo.put("imageId", new TableInfo.Column("imageId", "TEXT", false, 0));
        _columnsRegionInfo.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0));
        _columnsRegionInfo.put("regionId", new TableInfo.Column("regionId", "TEXT", false, 0));
        _columnsRegionInfo.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsRegionInfo.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegionInfo = new TableInfo("region_info", _columnsRegionInfo, _foreignKeysRegionInfo, _indicesRegionInfo);
        final TableInfo _existingRegionInfo = TableInfo.read(_db, "region_info");
        if (! _infoRegionInfo.equals(_existingRegionInfo)) {
          throw new IllegalStateException("Migration didn't properly handle region_info(pixel.art.paint.color.by.number.draw.bean.RegionInfo).\n"
                  + " Expected:\n" + _infoRegionInfo + "\n"
                  + " Found:\n" + _existingRegionInfo);
        }
        // image_progress_info is checked the same way; isCompleted must be INTEGER NOT NULL
        // because the DAO stores the boolean as 0 or 1.
        final HashMap<String, TableInfo.Column> _columnsImageProgressInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsImageProgressInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsImageProgressInfo.put("imageId", new TableInfo.Column("imageId", "TEXT", false, 0));
        _columnsImageProgressInfo.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0));
        _columnsImageProgressInfo.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0));
        _columnsImageProgressInfo.put("finishPercent", new TableInfo.Column("finishPercent", "INTEGER", true, 0));
        _columnsImageProgressInfo.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageProgressInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageProgressInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageProgressInfo = new TableInfo("image_progress_info", _columnsImageProgressInfo, _foreignKeysImageProgressInfo, _indicesImageProgressInfo);
        final TableInfo _existingImageProgressInfo = TableInfo.read(_db, "image_progress_info");
        if (! _infoImageProgressInfo.equals(_existingImageProgressInfo)) {
          throw new IllegalStateException("Migration didn't properly handle image_progress_info(pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo).\n"
                  + " Expected:\n" + _infoImageProgressInfo + "\n"
                  + " Found:\n" + _existingImageProgressInfo);
        }
      }
    }, "62fe8fbe6f3cf44e2fa7c6ea7490c807", "77d7daf0686d8290599f4a15567603e2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "region_info","image_progress_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all; AUTOINCREMENT counters are not reset by
      // DELETE.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `region_info`");
      _db.execSQL("DELETE FROM `image_progress_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure, and folds the write-ahead log back into
      // the main file. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RegionDao regionDao() {
    // Double-checked lazy init: the fast path reads the volatile field without a lock, and the
    // recheck inside the lock stops two threads from building two DAOs.
    if (_regionDao != null) {
      return _regionDao;
    } else {
      synchronized(this) {
        if(_regionDao == null) {
          _regionDao = new RegionInfoDaoImpl(this);
        }
        return _regionDao;
      }
    }
  }

  @Override
  public ImageProgressDao imageProgressDao() {
    if (_imageProgressDao != null) {
      return _imageProgressDao;
    } else {
      // Same double-checked pattern as regionDao, locking on this database object.
      synchronized(this) {
        if(_imageProgressDao == null) {
          _imageProgressDao = new ImageProgressDaoImpl(this);
        }
        return _imageProgressDao;
      }
    }
  }
}
