/*
 * Unpacks a zip stored in the app's assets into basePath, recreating its folders and copying each
 * file's bytes. Entries are read in order from one ZipInputStream. An IOException from opening,
 * reading or writing propagates to the caller.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static void extractAssetZip(Context context, String relativePath, String basePath) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(relativePath));
        while (true) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry == null) {
                break;
            }
            String relativePathInsideApk = zipEntry.getName();
            File currentLevel;
            if (zipEntry.isDirectory()) {
                // Directory entry names end with "/", which is trimmed before the folder is made,
                // so "svg/" becomes basePath plus "/svg".
                String folderName = relativePathInsideApk.substring(0, relativePathInsideApk.length() - 1);
                currentLevel = new File(basePath + File.separator + folderName);
                currentLevel.mkdirs();
            } else {
                com.pixplicity.sharp.LogUtil.i("ExtractManager", basePath + File.separator + relativePathInsideApk);
                currentLevel = new File(basePath + File.separator + relativePathInsideApk);
                // Parent folders are created for files even when no directory entry came first. An
                // existing file is overwritten, because FileOutputStream truncates it.
                if (!currentLevel.exists()) {
                    currentLevel.getParentFile().mkdirs();
                    currentLevel.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(currentLevel);
                byte[] buffer = new byte[1024];
                while (true) {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies one file in chunks of up to 1024 bytes.
                    int b = zipInputStream.read(buffer);
                    if (b == -1) {
                        break;
                    }
                    fos.write(buffer, 0, b);
                    fos.flush();
                }
                fos.close();
            }
        }
        zipInputStream.close();
    }
}
