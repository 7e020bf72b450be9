/*
 * Builds storage paths for the app's outputs, thumbnails and local SVG files, reads the bundled
 * localConfig.json asset into a string, and parses timestamp text into epoch milliseconds.
 * Internal paths hang off the app's files directory from App.getAppContext(), so that context must
 * be available before any of those calls. Failures are logged and turned into null or 0 instead of
 * being thrown.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.view.VectorImageView;

public class PathUtils {
    private static String readStream(InputStream is) {
        String result = null;
        try {
            // The "\\A" delimiter matches only at the start of input, so the whole stream comes
            // back as one token; an empty stream gives null.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            result = s.hasNext() ? s.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static long parseDateToMillis(String dateStr) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // Locale.ENGLISH keeps parsing independent of the device language, while the default time
        // zone still applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Stays 0 when the text does not match the pattern.
        long millis = 0;
        try {
            millis = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static String getExternalOutputPath() {
        return Environment.getExternalStorageDirectory() + VectorImageView.SPTR + "tapcoloringlite" + VectorImageView.SPTR + "output";
    }

    public static String getPicturesOutputPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + VectorImageView.SPTR + "paintbox" + VectorImageView.SPTR + "output";
    }

    public static String readLocalConfig(Context context) {
        try {
            InputStream inputStream =  context.getAssets().open("localConfig.json");
            return readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, yields null, so callers must check for it.
            return null;
        }
    }

    public static String getThumbnailDir() {
        return App.getAppContext().getFilesDir().getAbsolutePath() + "/thumbnail";
    }

    public static String getProgressThumbnailDir() {
        return App.getAppContext().getFilesDir().getAbsolutePath() + "/progressthumbnail";
    }

    public static String getSvgLocalDir() {
        return App.getAppContext().getFilesDir().getAbsolutePath() + "/svglocal";
    }

    public static String getSvgLocalCacheDir() {
        // Resolves to the same folder as getSvgLocalDir.
        return App.getAppContext().getFilesDir().getAbsolutePath() + "/svglocal";
    }

}
