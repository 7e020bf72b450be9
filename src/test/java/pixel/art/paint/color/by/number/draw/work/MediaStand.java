/*
 * Serves the MediaStore authority inside Robolectric, so saving to the gallery writes real files
 * that the test can read back. install() points the public directories at the external storage
 * root and registers the provider. insert() maps each item to a file and registers an output
 * stream on the item's Uri. When the app later opens that Uri for writing, it writes the file. The
 * other operations do nothing and return null or 0.
 */
package pixel.art.paint.color.by.number.draw.work;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stands in for Android's media provider, which Robolectric does not have. As on a device from
 * Android 10, an inserted item is a file under external storage at RELATIVE_PATH/DISPLAY_NAME, with
 * ".png" added to a name without one for an image/png item; writing to the item's Uri writes that
 * file.
 */
public class MediaStand extends ContentProvider {

    /**
     * The last id handed out. Ids start at 1 and go up by one for each insert made through this
     * provider instance.
     */
    private int count;

    /**
     * Puts the stand-in under the authority "media" of the test's application, and the public
     * directories (Pictures, ...) under the external storage root, as on a device.
     */
    public static void install() {
        // Makes getExternalStoragePublicDirectory(DIRECTORY_PICTURES) resolve to Pictures under
        // the same root that insert() writes to, so tests find saved files there.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // Only a name with no dot gets the suffix: "local_001" with image/png becomes
        // "local_001.png", while "a.jpg" is kept as it is. A null DISPLAY_NAME throws here.
        if (!name.contains(".") && "image/png".equals(values.getAsString(MediaStore.MediaColumns.MIME_TYPE))) {
            name += ".png";
        }
        // RELATIVE_PATH and the name are joined with a slash. For example, "Pictures/paintbox" and
        // "local_001.png" give Pictures/paintbox/local_001.png under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + name);
        // The directories are made now because the stream is opened later, and FileOutputStream
        // needs the parent directory to exist.
        file.getParentFile().mkdirs();
        Uri item = ContentUris.withAppendedId(uri, ++count);
        // Robolectric's resolver opens a registered stream before asking any provider.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return item;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no query support, so any attempt to read items back gets null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
