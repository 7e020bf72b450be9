/*
 * Stand-in for OkGo's db.CacheManager. Each entry is a file
 * under the app's cache dir, written with Java serialization and named after its key, so stored
 * replies survive a restart of the app.
 */
package com.lzy.okgo.db;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The entry stored under key, or null when there is none or it can't be read.
     */
    @SuppressWarnings("unchecked")
    public <T> CacheEntity<T> get(String key, Class<T> clazz) {
        return (CacheEntity<T>) get(key);
    }

    public boolean remove(String key) {
        return fileOf(key).delete();
    }

    public CacheEntity<?> get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (CacheEntity<?>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores entity under key, over any earlier entry.
     */
    public synchronized void replace(String key, CacheEntity<?> entity) {
        File file = fileOf(key);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileOf(String key) {
        File dir = new File(OkGo.getInstance().getContext().getCacheDir(), "okgo");
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)) + ".cache");
    }
}
