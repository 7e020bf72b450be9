/*
 * Stand-in for MMKV (com.tencent.mmkv.MMKV), whose real library needs Android native code. One
 * process-wide key-value store kept in a properties file under the root dir given to initialize();
 * the file is written on each change, so values survive a restart of the app.
 */
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    private static MMKV defaultInstance;

    /**
     * Null for the store used before initialize(): it lives in memory only.
     */
    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The store lives in rootDir from now on and is read from there. Values written before the
     * first call are kept in it.
     */
    public static synchronized String initialize(String rootDir) {
        new File(rootDir).mkdirs();
        MMKV earlier = defaultInstance;
        defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        if (earlier != null && earlier.file == null && !earlier.values.isEmpty()) {
            defaultInstance.values.putAll(earlier.values);
            defaultInstance.save();
        }
        return rootDir;
    }

    /**
     * Usable before initialize(); until then the values are held in memory.
     */
    public static synchronized MMKV defaultMMKV() {
        // Before initialize() this stub hands out a store held in memory only, where MMKV throws
        // an IllegalStateException; initialize() later copies these values into the file store.
        if (defaultInstance == null) {
            defaultInstance = new MMKV(null);
        }
        return defaultInstance;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int decodeInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long decodeLong(String key, long defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    /**
     * A null value removes the key, as in MMKV.
     */
    public boolean encode(String key, String value) {
        return put(key, value);
    }

    private synchronized boolean put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    private synchronized boolean save() {
        if (file == null) {
            return true;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Each change rewrites the whole properties file, where MMKV appends to a
            // memory-mapped file.
            values.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
