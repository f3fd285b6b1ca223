package com.baijiahulian.maodou.res.task;

import android.content.SharedPreferences;

import com.baijiahulian.maodou.res.database.ResDatabaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's dynamic resources: for each resource type (gushi_payweb, gx_cocos_main ...) the folder
 * it is unpacked to and its version. Changes stay in memory until flush() writes them to the
 * resource records; loadResources() reads the records back, keeping what memory already holds.
 */
public class ResourceManager {
    public static final ResourceManager instance = new ResourceManager();

    private static final String PATH = "path_";
    private static final String VERSION = "version_";

    private final Map<String, String> paths = new HashMap<>();
    private final Map<String, Integer> versions = new HashMap<>();

    private ResourceManager() {
    }

    public synchronized void loadResources() {
        SharedPreferences records = ResDatabaseManager.Companion.getInstance().getRecords();
        if (records == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : records.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(PATH)) {
                paths.putIfAbsent(key.substring(PATH.length()), String.valueOf(entry.getValue()));
            } else if (key.startsWith(VERSION) && entry.getValue() instanceof Integer) {
                versions.putIfAbsent(key.substring(VERSION.length()), (Integer) entry.getValue());
            }
        }
    }

    public synchronized void updateResource(String typeName, String path, int version) {
        paths.put(typeName, path);
        versions.put(typeName, version);
    }

    /**
     * The version record of a resource type as JSON ({"versionNumber": n}), or null when it has
     * none.
     */
    public synchronized String getString(String typeName) {
        Integer version = versions.get(typeName);
        return version == null ? null : "{\"versionNumber\":" + version + "}";
    }

    public synchronized void saveResource(String typeName, String path) {
        paths.put(typeName, path);
    }

    public synchronized void flush() {
        SharedPreferences records = ResDatabaseManager.Companion.getInstance().getRecords();
        if (records == null) {
            return;
        }
        SharedPreferences.Editor editor = records.edit();
        for (Map.Entry<String, String> entry : paths.entrySet()) {
            editor.putString(PATH + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : versions.entrySet()) {
            editor.putInt(VERSION + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
