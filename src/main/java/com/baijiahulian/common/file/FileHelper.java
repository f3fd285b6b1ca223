package com.baijiahulian.common.file;

import java.io.File;

public class FileHelper {

    /**
     * Deletes the directory and everything under it; a plain file is deleted too. Returns whether
     * nothing is left.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return dir.delete();
    }
}
