/*
 * Stand-in for OkGo's utils.IOUtils, under the name the app's code uses.
 */
package d.c.a.g;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class c_2 {

    /** closeQuietly: null is allowed. */
    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** createFolder: a plain file in the way is replaced by the folder. */
    public static boolean b(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            }
            dir.delete();
        }
        return dir.mkdirs();
    }

    /** delFileOrFolder: deletes file, or folder with all it holds; a missing one is fine. */
    public static boolean c(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    c(child);
                }
            }
        }
        file.delete();
        return true;
    }
}
