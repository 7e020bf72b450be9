/*
 * Holds the single Room database that stores filled regions and per-picture progress, and hands
 * out one DAO for each. getInstance builds it lazily under double-checked locking. The field is
 * volatile, so a thread that skips the lock still sees a fully built instance. The builder gets
 * the app-wide context, so the database outlives any screen.
 */
package pixel.art.paint.color.by.number.draw.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.db.region.ImageProgressDao;
import pixel.art.paint.color.by.number.draw.db.region.RegionDao;

/**
 * The app's one Room database. Room finds the hand-written AppDatabase_Impl beside this class by
 * name; no annotation processor runs on it.
 */
@Database(entities = {RegionInfo.class, ImageProgressInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // A different name opens a new, empty file; progress saved under the old name is not read.
    private static final String DB_NAME = "paint_progress.db";

    private static volatile AppDatabase instance;

    public abstract RegionDao regionDao();

    public abstract ImageProgressDao imageProgressDao();

    /**
     * Built once for the whole app. Main-thread queries are allowed because some callers (the
     * result popup's constructor, the load-failure handler) query on the UI thread.
     */
    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(App.getAppContext(), AppDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
