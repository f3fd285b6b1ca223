package com.baijiahulian.maodou.res.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.baijiahulian.maodou.res.database.ResDatabaseManager;
import com.baijiahulian.maodou.res.database.ResourceRepository;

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

    public static ResourceManager getInstance(Context context) {
        return instance;
    }

    /** Where a resource type's file goes: its folder and file name. */
    public static class ResourceType {
        private final String dirName;
        private final String fileName;

        ResourceType(String dirName, String fileName) {
            this.dirName = dirName;
            this.fileName = fileName;
        }

        public String getDirName() {
            return dirName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /** The folder and file name of a resource type as the resource type records have them. */
    public ResourceType findResourceType(String typeName) {
        ResourceRepository repository = ResourceRepository.Companion.getInstance();
        return new ResourceType(repository.getResourceDir(typeName), repository.getResourceFileName(typeName));
    }

    /** Runs the item's task (a download) with the listener; the listener hears its start, progress and end. */
    public void startTask(ResourceItem item, ResourceItem.Listener listener) {
        item.setListener(listener);
        item.start();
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
