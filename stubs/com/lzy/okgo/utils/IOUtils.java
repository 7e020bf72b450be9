/*
 * Stand-in for OkGo's utils.IOUtils.
 */
package com.lzy.okgo.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtils {

    /** Null is allowed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** A plain file in the way is replaced by the folder. */
    public static boolean createFolder(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            }
            dir.delete();
        }
        return dir.mkdirs();
    }

    /** Deletes file, or folder with all it holds; a missing one is fine. */
    public static boolean delFileOrFolder(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrFolder(child);
                }
            }
        }
        file.delete();
        return true;
    }
}
